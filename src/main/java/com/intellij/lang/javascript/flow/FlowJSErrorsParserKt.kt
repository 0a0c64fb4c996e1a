/*
 * Builds MessageObject values from Flow message JSON. A message counts as blame when its type is
 * "Blame". A location is attached only when the path and the full start and end positions can be
 * read.
 */
@file:JvmName("FlowJSErrorsParserKt")

package com.intellij.lang.javascript.flow

import com.google.gson.JsonObject

internal fun buildMessageObject(messageObject: JsonObject): MessageObject {
  val isBlame = messageObject.get("type").asString == "Blame"
  // A missing type or descr throws here; this function does not catch it.
  val descr = messageObject.get("descr").asString
  return MessageObject(isBlame, descr, buildLocation(messageObject))
}

private fun buildLocation(messageObject: JsonObject): Location? {
  try {
    // Any missing or wrongly typed field throws inside the try and yields a null location, while
    // the message itself is still built.
    val filePath = messageObject.get("path").asString ?: return null
    val loc = messageObject.get("loc").asJsonObject
    val start = loc.get("start").asJsonObject
    val end = loc.get("end").asJsonObject
    val line = start.get("line").asInt
    val column = start.get("column").asInt
    val line_end = end.get("line").asInt
    // Only the end column is shifted by one; for example, a Flow end column of 10 is stored as 11,
    // and the start column is kept as is.
    val column_end = end.get("column").asInt + 1
    return Location(filePath, line, column, line_end, column_end)
  }
  catch (e: RuntimeException) {
    return null
  }
}
