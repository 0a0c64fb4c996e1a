/*
 * Base type for message states, each giving a display string through presentation.
 */
package com.intellij.ml.llm.core.chat.messages

interface MessageState {
  val presentation: String
}
