/*
 * Wraps a Gson object as an ExtraMessageObject and reads its members again on every property
 * access.
 */
package com.intellij.lang.javascript.flow

import com.google.gson.JsonObject

internal class JsonExtraMessageObject(private val messageObject: JsonObject) : ExtraMessageObject {
    override val messages: List<MessageObject>
        get() = messageObject.getAsJsonArray("message").map { buildMessageObject(it.asJsonObject) }

    /**
     * Null when there is no "children" member, and entries that are not JSON objects are skipped.
     */
    override val children: List<ExtraMessageObject>?
        get() = messageObject.getAsJsonArray("children")
                ?.mapNotNull { if (it.isJsonObject) JsonExtraMessageObject(it.asJsonObject) else null }
}
