/*
 * Holds the aggregated line statistics for a set of changes, with percentages on a 0 to 100 scale.
 */
package com.intellij.code.provenance.core.fus.fus

import com.intellij.code.provenance.DocumentChangesKind

data class ProvenanceStatistics(
  val totalChangedLines: Int,
  val aiGeneratedLinesPercentage: Float,
  val humanWrittenLinesPercentage: Float,
  val humanWrittenAvgTimePerLineMs: Long,
  val linePercentagesByKind: Map<DocumentChangesKind, Float>,
)
