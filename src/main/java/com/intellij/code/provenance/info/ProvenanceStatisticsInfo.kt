package com.intellij.code.provenance.info

import com.intellij.code.provenance.DocumentChangesKind

/**
 * Provenance of one changed file: who wrote each changed line, and the edit pace keyed by line index.
 */
data class ProvenanceStatisticsInfo(
  val authorship: FileAuthorshipInfo,
  val pace: Map<Int, LinePaceInfo>,
)

data class FileAuthorshipInfo(val lines: List<LineAuthorshipInfo>)

/** A changed line: its line number in the file and how it came to be. */
data class LineAuthorshipInfo(val index: Int, val kind: DocumentChangesKind)

/** Time spent editing one line, in milliseconds. */
data class LinePaceInfo(val totalEditMillis: Long)
