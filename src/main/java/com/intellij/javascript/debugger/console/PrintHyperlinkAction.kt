/*
 * Builder action that opens a new message, then adds one hyperlink whose info may be null.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.filters.HyperlinkInfo

internal class PrintHyperlinkAction(
  private val hyperlinkText: String,
  private val info: HyperlinkInfo?,
) : (ConsoleMessageBuilder) -> Unit {
  override fun invoke(submitMessage: ConsoleMessageBuilder) {
    submitMessage.startMessage()
    submitMessage.addHyperLink(hyperlinkText, info)
  }
}
