/*
 * Turns a chat session into its timestamp and uid. With no session, it returns the current time
 * and a null uid.
 */
package com.intellij.ml.llm.core.statistics.fus

import com.intellij.ml.llm.core.chat.session.ChatSession

/**
 * `Pair<Timestamp, Uuid>`
 */
internal object ChatSessionToUuid : (ChatSession?) -> Pair<Long, String?> {
  override fun invoke(session: ChatSession?): Pair<Long, String?> {
    return session?.let { it.timestamp to it.uid } ?: System.currentTimeMillis() to null
  }
}
