/*
 * Builder action that opens a new message with no arguments, then appends the whole text under one
 * content type.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleViewContentType

internal class PrintTextAction(
  private val text: String,
  private val contentType: ConsoleViewContentType,
) : (ConsoleMessageBuilder) -> Unit {
  override fun invoke(submitMessage: ConsoleMessageBuilder) {
    submitMessage.startMessage()
    submitMessage.append(text, contentType)
  }
}
