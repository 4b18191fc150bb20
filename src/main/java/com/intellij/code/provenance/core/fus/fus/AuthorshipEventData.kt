package com.intellij.code.provenance.core.fus.fus

import com.intellij.internal.statistic.eventLog.events.ObjectEventData
import org.jetbrains.annotations.ApiStatus

/**
 * Payload for one authorship event. The percentages use a 0 to 100 scale, matching
 * ProvenanceStatistics. Equality and copy() cover all nine fields, comparing lists element-wise.
 */
@ApiStatus.Internal
data class AuthorshipEventData(
  val operationType: String,
  val fileTypesData: List<ObjectEventData>,
  val deletedLines: Int,
  val totalChangedLines: Int,
  val aiGeneratedLinesPercentage: Float,
  val humanWrittenLinesPercentage: Float,
  val humanWrittenAvgTimePerLineMs: Long,
  val filesCount: Int,
  val linesByKindPercentageData: ObjectEventData,
)
