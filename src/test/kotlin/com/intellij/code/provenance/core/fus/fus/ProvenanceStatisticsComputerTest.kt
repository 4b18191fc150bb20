/*
 * Checks computeStatistics on files built by changedFile, where each line's index is also its key
 * in that file's pace map. Shares are of all changed lines across files, split by each kind's
 * aiGenerated flag, and the typing average covers only TYPING lines.
 */
package com.intellij.code.provenance.core.fus.fus

import com.intellij.code.provenance.DocumentChangesKind
import com.intellij.code.provenance.DocumentChangesKind.*
import com.intellij.code.provenance.info.FileAuthorshipInfo
import com.intellij.code.provenance.info.LineAuthorshipInfo
import com.intellij.code.provenance.info.LinePaceInfo
import com.intellij.code.provenance.info.ProvenanceStatisticsInfo
import kotlin.test.Test
import kotlin.test.assertEquals

/** A changed file whose lines 0, 1, 2, … have the given kinds. */
fun changedFile(vararg kinds: DocumentChangesKind, pace: Map<Int, Long> = emptyMap()) = ProvenanceStatisticsInfo(
  FileAuthorshipInfo(kinds.mapIndexed { index, kind -> LineAuthorshipInfo(index, kind) }),
  pace.mapValues { (_, millis) -> LinePaceInfo(millis) },
)

class ProvenanceStatisticsComputerTest {

  @Test
  fun `computes percentages by author and kind and the average typing time`() {
    // Key 2 is the PASTE line in the first file but a TYPING line in the second, so pace is looked
    // up per file; 3 of the 8 lines are AI kinds, giving 37.5.
    val stats = ProvenanceStatisticsComputer.computeStatistics(listOf(
      // line 1 is typed without pace; the paste line's pace must not enter the average
      changedFile(TYPING, TYPING, PASTE, AI_INLINE_COMPLETION, pace = mapOf(0 to 300L, 2 to 900L)),
      changedFile(AI_CODE_GENERATION, AI_CODE_GENERATION, TYPING, COMPLETION, pace = mapOf(2 to 600L)),
    ))

    assertEquals(
      ProvenanceStatistics(
        totalChangedLines = 8,
        aiGeneratedLinesPercentage = 37.5f,
        humanWrittenLinesPercentage = 62.5f,
        humanWrittenAvgTimePerLineMs = 300, // (300 + 0 + 600) / 3
        linePercentagesByKind = mapOf(
          TYPING to 37.5f, PASTE to 12.5f, AI_INLINE_COMPLETION to 12.5f, AI_CODE_GENERATION to 25f, COMPLETION to 12.5f,
        ),
      ),
      stats,
    )
  }

  @Test
  fun `no lines and no typed lines give zeros`() {
    assertEquals(ProvenanceStatistics(0, 0f, 0f, 0, emptyMap()), ProvenanceStatisticsComputer.computeStatistics(emptyList()))

    // With no TYPING line the average is 0 despite the PASTE line's pace, and one JUNIE line out
    // of two gives 50.
    val untyped = ProvenanceStatisticsComputer.computeStatistics(listOf(changedFile(PASTE, JUNIE_CODE_GENERATION, pace = mapOf(0 to 500L))))
    assertEquals(0, untyped.humanWrittenAvgTimePerLineMs)
    assertEquals(50f, untyped.aiGeneratedLinesPercentage)
  }
}
