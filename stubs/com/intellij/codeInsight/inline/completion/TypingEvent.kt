// Stand-in for the host platform's TypingEvent: what was typed into the document.
package com.intellij.codeInsight.inline.completion

sealed interface TypingEvent {
  val typed: String

  class OneSymbol(override val typed: String) : TypingEvent

  class NewLine(override val typed: String) : TypingEvent
}
