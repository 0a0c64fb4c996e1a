/*
 * Runs as a deferred task that splits the text into plain runs and links, printing plain runs with
 * the given type and style, and links as browser hyperlinks.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleViewContentType

internal class AppendTextTask(
  private val text: String,
  private val contentType: ConsoleViewContentType,
  private val builder: WebConsoleMessageBuilder,
  private val style: String?,
) : () -> Unit {
  override fun invoke() {
    UrlsAndAnsiParser.parseAndPrint(text, contentType, { text, cType, coloredText ->
      builder.printer.print(Text(text, cType, coloredText, style))
    }) { text, hyperlinkInfo, simpleColoredText ->
      builder.printer.print(HyperLink(text, ConsoleViewContentType.NORMAL_OUTPUT, hyperlinkInfo, LinkType.BROWSER, simpleColoredText))
    }
  }
}
