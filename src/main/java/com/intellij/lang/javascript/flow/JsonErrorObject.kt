/*
 * Reads one Flow error JSON object on demand for the annotation builder. The level becomes the
 * category, the message array becomes message objects, and the extra array becomes nested message
 * objects.
 */
package com.intellij.lang.javascript.flow

import com.google.gson.JsonObject

internal class JsonErrorObject(private val errorObject: JsonObject) : ErrorObject {
  override fun getErrorCategory(): String {
    return errorObject.get("level").asString
  }

  override fun getMessages(): List<MessageObject> {
    val asJsonArray = errorObject.getAsJsonArray("message")
    // A missing message array or a non-object entry throws; the caller receives the exception.
    return asJsonArray.map { buildMessageObject(it.asJsonObject) }
  }

  override fun getExtra(): List<ExtraMessageObject>? {
    // A missing extra array gives null, and non-object entries are skipped.
    val asJsonArray = errorObject.getAsJsonArray("extra") ?: return null
    return asJsonArray
      .mapNotNull { if (it.isJsonObject) JsonExtraMessageObject(it.asJsonObject) else null }
  }
}
