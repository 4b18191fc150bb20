package com.intellij.code.provenance.core.fus.fus

import com.intellij.code.provenance.DocumentChangesKind.*
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ProvenanceUsageCollectorTest {
  private val project = object : Project {}
  private val kotlinType = object : FileType { override val name = "Kotlin" }
  private val javaType = object : FileType { override val name = "Java" }

  /** The lines that [block] logs to standard output. */
  private fun logged(block: () -> Unit): List<String> {
    val out = ByteArrayOutputStream()
    val previous = System.out
    // Autoflush makes each println reach the buffer before it is read.
    System.setOut(PrintStream(out, true))
    try {
      block()
    }
    finally {
      // Restored in finally so a failing call doesn't leave later output captured.
      System.setOut(previous)
    }
    // Each println ends in a newline, so splitting leaves an empty last element, which is dropped.
    return out.toString().lines().filter { it.isNotEmpty() }
  }

  @Test
  fun `logs one event for a commit`() {
    val lines = logged {
      ProvenanceUsageCollector.logAuthorshipStatistics(
        project,
        listOf(
          changedFile(TYPING, TYPING, TYPING, CLAUDE_CODE_GENERATION, CLAUDE_CODE_GENERATION, pace = mapOf(0 to 100L, 2 to 200L)),
          changedFile(UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN, AI_APPLY_SNIPPET),
        ),
        "commit",
        mapOf(kotlinType to 3, javaType to 1),
        deletedLines = 5,
      )
    }

    // counts are rounded down to a power of two by the host
    assertEquals(listOf(
      "FUS code.provenance:3 authorship.changed {\"operation_type\":\"commit\"," +
      "\"file_counts_by_type\":[{\"file_type\":\"Kotlin\",\"count\":2},{\"file_type\":\"Java\",\"count\":1}]," +
      "\"deleted_lines_count\":4,\"total_changed_lines_count\":8," +
      "\"ai_generated_lines_percentage\":30.0,\"human_written_lines_percentage\":70.0," +
      "\"human_written_avg_time_per_line_ms\":100,\"files_count\":2,\"lines_percentage_by_kind\":{" +
      "\"ai_inline_completion_lines_percentage\":0.0,\"ai_code_generation_lines_percentage\":0.0," +
      "\"ai_apply_snippet_lines_percentage\":10.0,\"claude_code_generation_lines_percentage\":20.0," +
      "\"junie_code_generation_lines_percentage\":0.0,\"typing_lines_percentage\":30.0," +
      "\"paste_lines_percentage\":0.0,\"completion_lines_percentage\":0.0," +
      "\"refactoring_lines_percentage\":0.0,\"unknown_lines_percentage\":40.0}}"
    ), lines)
  }

  @Test
  fun `logs nothing without files or file types, and an event for file types alone`() {
    // An empty file list with no file types prints no line at all.
    assertEquals(emptyList(), logged { ProvenanceUsageCollector.logAuthorshipStatistics(project, emptyList(), "stash") })

    val lines = logged { ProvenanceUsageCollector.logAuthorshipStatistics(project, emptyList(), "checkout", mapOf(kotlinType to 1)) }
    assertEquals(1, lines.size)
    // Only the prefix is compared; the line itself serves as the failure message.
    assertTrue(
      lines[0].startsWith("FUS code.provenance:3 authorship.changed {\"operation_type\":\"checkout\"," +
                          "\"file_counts_by_type\":[{\"file_type\":\"Kotlin\",\"count\":1}],\"deleted_lines_count\":0," +
                          "\"total_changed_lines_count\":0,"),
      lines[0],
    )
  }

  @Test
  fun `the host reads the event scheme from the group`() {
    val group = ProvenanceUsageCollector.getGroup()
    // These three values form the prefix that log prints before each event.
    assertEquals(listOf("code.provenance", "3", "FUS"), listOf(group.id, group.version.toString(), group.recorder))
    assertEquals(listOf("authorship.changed"), group.events.map { it.eventId })
    assertEquals(
      listOf(
        "operation_type", "file_counts_by_type", "deleted_lines_count", "total_changed_lines_count",
        "ai_generated_lines_percentage", "human_written_lines_percentage", "human_written_avg_time_per_line_ms",
        "files_count", "lines_percentage_by_kind",
      ),
      group.events.single().fields.map { it.name },
    )
  }
}
