// Stand-in for the host IDE's usage-statistics API: event fields and the values they send.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.openapi.fileTypes.FileType

/** A named event field; [send] turns a value into what the event carries. */
open class EventField<T>(val name: String, val send: (T) -> Any = { it as Any }) {
  fun with(value: T): EventPair<T> = EventPair(this, value)
}

data class EventPair<T>(val field: EventField<T>, val value: T) {
  fun sent(): Any = field.send(value)
}

object EventFields {
  /** The allowed values are not checked by this stand-in. */
  fun String(name: String, allowedValues: List<String>): EventField<String> = EventField(name)

  val FileType: EventField<FileType> = EventField("file_type") { it.name }

  /** Sends the count rounded down to a power of two (0 stays 0), so exact counts are not logged. */
  fun RoundedInt(name: String): EventField<Int> = EventField(name) { Integer.highestOneBit(it) }

  fun Float(name: String): EventField<Float> = EventField(name)

  fun Long(name: String): EventField<Long> = EventField(name)
}

/** Field values sent as one nested object; equal when the same fields have equal values. */
class ObjectEventData(vararg pairs: EventPair<*>) {
  val pairs: List<EventPair<*>> = pairs.toList()

  fun toJson(): String = pairs.joinToString(",", "{", "}") { "\"${it.field.name}\":${json(it.sent())}" }

  private fun json(value: Any): String = when (value) {
    is String -> "\"$value\""
    is ObjectEventData -> value.toJson()
    is List<*> -> value.joinToString(",", "[", "]") { json(it!!) }
    else -> value.toString()
  }

  override fun equals(other: Any?): Boolean = other is ObjectEventData && pairs == other.pairs

  override fun hashCode(): Int = pairs.hashCode()
}

class ObjectEventField(name: String, val description: String, vararg val fields: EventField<*>) : EventField<ObjectEventData>(name)

class ObjectListEventField(name: String, vararg val fields: EventField<*>) : EventField<List<ObjectEventData>>(name)
