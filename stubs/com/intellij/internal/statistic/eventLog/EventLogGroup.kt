// Stand-in for the host IDE's usage-statistics API: it keeps the registered events and prints each
// logged event as one line to standard output; nothing is validated, written to a file or sent.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.eventLog.events.ObjectEventData
import com.intellij.openapi.project.Project

/** A group of statistics events; [events] is its scheme, as the host reads it. */
class EventLogGroup(val id: String, val version: Int, val recorder: String, val description: String) {
  val events = mutableListOf<VarargEventId>()

  fun registerVarargEvent(eventId: String, description: String, vararg fields: EventField<*>): VarargEventId =
    VarargEventId(this, eventId, description, fields.toList()).also { events += it }
}

/** An event of a group, logged with any of its fields. */
class VarargEventId(val group: EventLogGroup, val eventId: String, val description: String, val fields: List<EventField<*>>) {
  /** Prints `recorder group:version event {fields as JSON}`. */
  fun log(project: Project, vararg pairs: EventPair<*>) {
    println("${group.recorder} ${group.id}:${group.version} $eventId ${ObjectEventData(*pairs).toJson()}")
  }
}
