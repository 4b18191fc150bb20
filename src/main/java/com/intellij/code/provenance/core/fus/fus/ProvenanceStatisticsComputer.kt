/*
 * Reduces per-record authorship and pace data into one ProvenanceStatistics. Totals and per-kind
 * shares count every line, while the average edit time uses only TYPING lines and their pace
 * entries.
 */
package com.intellij.code.provenance.core.fus.fus

import com.intellij.code.provenance.DocumentChangesKind
import com.intellij.code.provenance.info.ProvenanceStatisticsInfo

object ProvenanceStatisticsComputer {

  fun computeStatistics(stats: List<ProvenanceStatisticsInfo>): ProvenanceStatistics {
    val totalLines = stats.sumOf { (authorship, _) -> authorship.lines.size }
    val aiGeneratedLines = stats.sumOf { (authorship, _) -> authorship.lines.count { it.kind.aiGenerated } }
    // Any line whose kind is not aiGenerated counts as human, so both percentages sum to 100 when
    // lines exist.
    val humanWrittenLines = totalLines - aiGeneratedLines

    val lineCountsByKind: MutableMap<DocumentChangesKind, Int> = mutableMapOf()
    stats.forEach { (authorship, _) ->
      authorship.lines.forEach { lineInfo ->
        lineCountsByKind[lineInfo.kind] = (lineCountsByKind[lineInfo.kind] ?: 0) + 1
      }
    }

    // Example: 3 TYPING lines out of 4 give TYPING 75f; with no lines the map stays empty,
    // avoiding division by zero.
    val linePercentagesByKind: Map<DocumentChangesKind, Float> = if (totalLines > 0) {
      lineCountsByKind.mapValues { (_, count) -> count * 100f / totalLines }
    }
    else {
      emptyMap()
    }

    // edit time of each typed line, 0 when no pace info is recorded for it
    val times = stats.flatMap { (authorship, pace) ->
      authorship.lines.filter { it.kind == DocumentChangesKind.TYPING }.map { pace[it.index]?.totalEditMillis ?: 0L }
    }
    // Missing pace entries add 0 and lower the mean; toLong() truncates the Double average toward
    // zero.
    val averageTimeForEdit = if (times.isEmpty()) 0L else times.average().toLong()

    return ProvenanceStatistics(
      totalChangedLines = totalLines,
      aiGeneratedLinesPercentage = if (totalLines > 0) aiGeneratedLines * 100f / totalLines else 0f,
      humanWrittenLinesPercentage = if (totalLines > 0) humanWrittenLines * 100f / totalLines else 0f,
      humanWrittenAvgTimePerLineMs = averageTimeForEdit,
      linePercentagesByKind = linePercentagesByKind,
    )
  }

}
