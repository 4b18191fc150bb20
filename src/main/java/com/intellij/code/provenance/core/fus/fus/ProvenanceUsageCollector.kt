/*
 * Turns per-file provenance statistics from a VCS operation such as a commit into one anonymized
 * "authorship.changed" usage event. logAuthorshipStatistics first calls buildAuthorshipEventData,
 * which asks ProvenanceStatisticsComputer for aggregate numbers and packs them, the file-type
 * counts and the per-kind line percentages into an AuthorshipEventData. It then passes that record
 * to logAuthorshipEvent, which writes every field against the project. The field objects are
 * shared by registration, building and logging, so a field must be declared, registered in
 * AUTHORSHIP_EVENT and supplied at log time to appear in the output.
 */
package com.intellij.code.provenance.core.fus.fus

import com.intellij.code.provenance.DocumentChangesKind
import com.intellij.code.provenance.info.ProvenanceStatisticsInfo
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.ObjectEventData
import com.intellij.internal.statistic.eventLog.events.ObjectEventField
import com.intellij.internal.statistic.eventLog.events.ObjectListEventField
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.ApiStatus

/**
 * A singleton, so every field and the event are built once and shared by all callers.
 */
@ApiStatus.Internal
object ProvenanceUsageCollector : CounterUsagesCollector() {
  /**
   * The id and version 3 identify this event scheme, and any field added, removed or renamed below
   * changes that scheme.
   */
  private val GROUP = EventLogGroup("code.provenance", 3, "FUS", "Anonymized code provenance statistics")

  // Event fields
  private val OPERATION_TYPE = EventFields.String("operation_type", listOf("commit", "stash", "unstash", "checkout", "amend"))

  /**
   * The same field objects serve as the item schema of FILE_COUNTS_BY_TYPE and as the value
   * builders when filling each item.
   */
  private val FILE_TYPE_FIELD = EventFields.FileType
  /**
   * Carries the number of files of one type, paired with FILE_TYPE_FIELD inside each list item.
   */
  private val FILE_TYPE_COUNT = EventFields.RoundedInt("count")

  // List of file types with their counts
  private val FILE_COUNTS_BY_TYPE = ObjectListEventField(
    "file_counts_by_type",
    FILE_TYPE_FIELD,
    FILE_TYPE_COUNT
  )

  // Deleted lines count
  private val DELETED_LINES_COUNT = EventFields.RoundedInt("deleted_lines_count")

  // Combined statistics fields
  private val TOTAL_CHANGED_LINES_COUNT = EventFields.RoundedInt("total_changed_lines_count")
  /**
   * Copied straight from the computed statistics, not recalculated here.
   */
  private val AI_GENERATED_LINES_PERCENTAGE = EventFields.Float("ai_generated_lines_percentage")
  private val HUMAN_WRITTEN_LINES_PERCENTAGE = EventFields.Float("human_written_lines_percentage")
  /**
   * Taken as a Long in milliseconds from the computed statistics.
   */
  private val HUMAN_WRITTEN_AVG_TIME_PER_LINE = EventFields.Long("human_written_avg_time_per_line_ms")
  /**
   * Filled from the size of the statInfo list, not from the sum of the file-type counts, so the
   * two can differ.
   */
  private val FILES_COUNT = EventFields.RoundedInt("files_count")

  /**
   * Each per-kind field below is filled from linePercentagesByKind under the matching
   * DocumentChangesKind.
   */
  private val AI_INLINE_COMPLETION_LINES_PERCENTAGE = EventFields.Float("ai_inline_completion_lines_percentage")
  private val AI_CODE_GENERATION_LINES_PERCENTAGE = EventFields.Float("ai_code_generation_lines_percentage")
  private val AI_APPLY_SNIPPET_LINES_PERCENTAGE = EventFields.Float("ai_apply_snippet_lines_percentage")
  private val CLAUDE_CODE_GENERATION_LINES_PERCENTAGE = EventFields.Float("claude_code_generation_lines_percentage")
  private val JUNIE_CODE_GENERATION_LINES_PERCENTAGE = EventFields.Float("junie_code_generation_lines_percentage")
  private val TYPING_LINES_PERCENTAGE = EventFields.Float("typing_lines_percentage")
  private val PASTE_LINES_PERCENTAGE = EventFields.Float("paste_lines_percentage")
  private val COMPLETION_LINES_PERCENTAGE = EventFields.Float("completion_lines_percentage")
  private val REFACTORING_LINES_PERCENTAGE = EventFields.Float("refactoring_lines_percentage")
  private val UNKNOWN_LINES_PERCENTAGE = EventFields.Float("unknown_lines_percentage")

  /**
   * Nests the ten per-kind percentages into one object. A new DocumentChangesKind needs a field
   * here and an entry in buildAuthorshipEventData, or its share is dropped from the event.
   */
  private val LINES_PERCENTAGE_BY_KIND = ObjectEventField(
    "lines_percentage_by_kind",
    "Breakdown of changed-line percentages by DocumentChangesKind",
    AI_INLINE_COMPLETION_LINES_PERCENTAGE,
    AI_CODE_GENERATION_LINES_PERCENTAGE,
    AI_APPLY_SNIPPET_LINES_PERCENTAGE,
    CLAUDE_CODE_GENERATION_LINES_PERCENTAGE,
    JUNIE_CODE_GENERATION_LINES_PERCENTAGE,
    TYPING_LINES_PERCENTAGE,
    PASTE_LINES_PERCENTAGE,
    COMPLETION_LINES_PERCENTAGE,
    REFACTORING_LINES_PERCENTAGE,
    UNKNOWN_LINES_PERCENTAGE
  )

  // Main authorship statistics event
  private val AUTHORSHIP_EVENT = GROUP.registerVarargEvent(
    "authorship.changed",
    "Code authorship statistics for VCS operations",
    OPERATION_TYPE,
    FILE_COUNTS_BY_TYPE,
    DELETED_LINES_COUNT,
    TOTAL_CHANGED_LINES_COUNT,
    AI_GENERATED_LINES_PERCENTAGE,
    HUMAN_WRITTEN_LINES_PERCENTAGE,
    HUMAN_WRITTEN_AVG_TIME_PER_LINE,
    FILES_COUNT,
    LINES_PERCENTAGE_BY_KIND
  )

  /**
   * Lets the statistics framework find the group that AUTHORSHIP_EVENT is registered in.
   */
  override fun getGroup(): EventLogGroup = GROUP

  /**
   * Logs comprehensive code authorship statistics for a VCS operation.
   * This method performs all computations internally and logs a single multi-field event.
   */
  @ApiStatus.Internal
  fun logAuthorshipStatistics(
    project: Project,
    statInfo: List<ProvenanceStatisticsInfo>,
    operationType: String,
    fileTypesWithCount: Map<FileType, Int> = emptyMap(),
    deletedLines: Int = 0
  ) {
    // A null result means both statInfo and the file-type map were empty, and then no event is
    // logged. With no statInfo but a non-empty map, an event is still sent, with filesCount 0.
    val eventData = buildAuthorshipEventData(statInfo, operationType, fileTypesWithCount, deletedLines) ?: return
    // Building is kept apart in an internal method with no Project, so aggregation can run without
    // logging.
    logAuthorshipEvent(project, eventData)
  }

  /**
   * Data class holding all aggregated fields for the authorship event (without project).
   */
  internal data class AuthorshipEventData(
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

  /**
   * Builds the aggregated data for the authorship statistics event (without project).
   *
   * @return AuthorshipEventData with all fields, or null if no meaningful data to report
   */
  @ApiStatus.Internal
  internal fun buildAuthorshipEventData(
    statInfo: List<ProvenanceStatisticsInfo>,
    operationType: String,
    fileTypesWithCount: Map<FileType, Int>,
    deletedLines: Int,
  ): AuthorshipEventData? {
    // Return null if no meaningful data
    if (statInfo.isEmpty() && fileTypesWithCount.isEmpty()) return null

    // Calculate statistics inside the collector
    val stats = ProvenanceStatisticsComputer.computeStatistics(statInfo)

    // Build file type and count data
    val fileTypesData = if (fileTypesWithCount.isNotEmpty()) {
      // Produces one list item per map entry, in map iteration order. For example, {Kotlin=3,
      // XML=1} yields two items with counts 3 and 1.
      fileTypesWithCount.map { (fileType, count) ->
        ObjectEventData(
          FILE_TYPE_FIELD.with(fileType),
          FILE_TYPE_COUNT.with(count)
        )
      }
    }
    else {
      // An empty map still yields an empty list, so the list field is always present in the event.
      emptyList()
    }

    // Calculate files count
    val filesCount = statInfo.size

    /**
     * Kinds absent from the map default to 0f, so all ten kinds are always reported. For example,
     * a map holding only TYPING=80f gives typing 80 and 0 for the other nine.
     */
    val linesByKindPercentageData = ObjectEventData(
      AI_INLINE_COMPLETION_LINES_PERCENTAGE.with(stats.linePercentagesByKind[DocumentChangesKind.AI_INLINE_COMPLETION] ?: 0f),
      AI_CODE_GENERATION_LINES_PERCENTAGE.with(stats.linePercentagesByKind[DocumentChangesKind.AI_CODE_GENERATION] ?: 0f),
      AI_APPLY_SNIPPET_LINES_PERCENTAGE.with(stats.linePercentagesByKind[DocumentChangesKind.AI_APPLY_SNIPPET] ?: 0f),
      CLAUDE_CODE_GENERATION_LINES_PERCENTAGE.with(stats.linePercentagesByKind[DocumentChangesKind.CLAUDE_CODE_GENERATION] ?: 0f),
      JUNIE_CODE_GENERATION_LINES_PERCENTAGE.with(stats.linePercentagesByKind[DocumentChangesKind.JUNIE_CODE_GENERATION] ?: 0f),
      TYPING_LINES_PERCENTAGE.with(stats.linePercentagesByKind[DocumentChangesKind.TYPING] ?: 0f),
      PASTE_LINES_PERCENTAGE.with(stats.linePercentagesByKind[DocumentChangesKind.PASTE] ?: 0f),
      COMPLETION_LINES_PERCENTAGE.with(stats.linePercentagesByKind[DocumentChangesKind.COMPLETION] ?: 0f),
      REFACTORING_LINES_PERCENTAGE.with(stats.linePercentagesByKind[DocumentChangesKind.REFACTORING] ?: 0f),
      UNKNOWN_LINES_PERCENTAGE.with(stats.linePercentagesByKind[DocumentChangesKind.UNKNOWN] ?: 0f),
    )

    /**
     * deletedLines passes through unchanged from the caller and defaults to 0.
     */
    return AuthorshipEventData(
      operationType = operationType,
      fileTypesData = fileTypesData,
      deletedLines = deletedLines,
      totalChangedLines = stats.totalChangedLines,
      aiGeneratedLinesPercentage = stats.aiGeneratedLinesPercentage,
      humanWrittenLinesPercentage = stats.humanWrittenLinesPercentage,
      humanWrittenAvgTimePerLineMs = stats.humanWrittenAvgTimePerLineMs,
      filesCount = filesCount,
      linesByKindPercentageData = linesByKindPercentageData
    )
  }

  /**
   * Logs the authorship event to FUS.
   */
  @ApiStatus.Internal
  private fun logAuthorshipEvent(project: Project, eventData: AuthorshipEventData) {
    // Every value passed here must belong to a field registered on AUTHORSHIP_EVENT. The order of
    // values mirrors the registration list.
    AUTHORSHIP_EVENT.log(
      project,
      OPERATION_TYPE.with(eventData.operationType),
      FILE_COUNTS_BY_TYPE.with(eventData.fileTypesData),
      DELETED_LINES_COUNT.with(eventData.deletedLines),
      TOTAL_CHANGED_LINES_COUNT.with(eventData.totalChangedLines),
      AI_GENERATED_LINES_PERCENTAGE.with(eventData.aiGeneratedLinesPercentage),
      HUMAN_WRITTEN_LINES_PERCENTAGE.with(eventData.humanWrittenLinesPercentage),
      HUMAN_WRITTEN_AVG_TIME_PER_LINE.with(eventData.humanWrittenAvgTimePerLineMs),
      FILES_COUNT.with(eventData.filesCount),
      LINES_PERCENTAGE_BY_KIND.with(eventData.linesByKindPercentageData)
    )
  }

}
