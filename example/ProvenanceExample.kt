// The start: does the host IDE's part. It reads the registered collector's event scheme, then logs
// what the provenance feature reports after a commit of two changed files.
package example

import com.intellij.code.provenance.DocumentChangesKind
import com.intellij.code.provenance.core.fus.fus.ProvenanceUsageCollector
import com.intellij.code.provenance.info.FileAuthorshipInfo
import com.intellij.code.provenance.info.LineAuthorshipInfo
import com.intellij.code.provenance.info.LinePaceInfo
import com.intellij.code.provenance.info.ProvenanceStatisticsInfo
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project

/**
 * Gives the file type just the name that the file_type field sends.
 */
private class ExampleFileType(override val name: String) : FileType

private object ExampleProject : Project

fun main() {
  // Reads the scheme the way the host does: the group's identity and, for each registered event,
  // its field names in order.
  val group = ProvenanceUsageCollector.getGroup()
  println("group ${group.id} version ${group.version} recorder ${group.recorder}")
  group.events.forEach { event -> println("event ${event.eventId}: ${event.fields.joinToString { it.name }}") }

  val service = ProvenanceStatisticsInfo(
    FileAuthorshipInfo(listOf(
      LineAuthorshipInfo(3, DocumentChangesKind.TYPING),
      LineAuthorshipInfo(4, DocumentChangesKind.TYPING),
      LineAuthorshipInfo(5, DocumentChangesKind.AI_INLINE_COMPLETION),
      LineAuthorshipInfo(9, DocumentChangesKind.PASTE),
    )),
    mapOf(3 to LinePaceInfo(1200), 4 to LinePaceInfo(800)),
  )
  val script = ProvenanceStatisticsInfo(
    FileAuthorshipInfo(listOf(
      LineAuthorshipInfo(0, DocumentChangesKind.AI_CODE_GENERATION),
      LineAuthorshipInfo(1, DocumentChangesKind.AI_CODE_GENERATION),
      LineAuthorshipInfo(2, DocumentChangesKind.AI_CODE_GENERATION),
      LineAuthorshipInfo(7, DocumentChangesKind.TYPING),
    )),
    emptyMap(),
  )
  // By the rules the tests check, 4 of the 8 lines are AI kinds, giving 50 percent, and the typing
  // average is (1200 + 800 + 0) / 3 over the three typed lines.
  ProvenanceUsageCollector.logAuthorshipStatistics(
    ExampleProject,
    listOf(service, script),
    "commit",
    mapOf(ExampleFileType("Kotlin") to 1, ExampleFileType("Python") to 1),
    deletedLines = 6,
  )
}
