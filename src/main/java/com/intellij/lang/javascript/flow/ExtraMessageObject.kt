package com.intellij.lang.javascript.flow

/**
 * An extra message of a Flow error: its own message parts and, nested below it, further extra messages.
 */
interface ExtraMessageObject {
  val messages: List<MessageObject>

  /**
   * Null when the message has no nested messages.
   */
  val children: List<ExtraMessageObject>?
}
