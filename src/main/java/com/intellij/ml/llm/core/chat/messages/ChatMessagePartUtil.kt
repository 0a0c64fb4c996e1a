/*
 * Holds one logger in the companion object, shared by every caller.
 */
package com.intellij.ml.llm.core.chat.messages

import com.intellij.openapi.diagnostic.Logger

class ChatMessagePartUtil {
  companion object {
    val logger: Logger = Logger.getInstance(ChatMessagePartUtil::class.java)
  }
}
