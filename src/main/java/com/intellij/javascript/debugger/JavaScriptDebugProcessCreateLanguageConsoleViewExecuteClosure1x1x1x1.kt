/*
 * Echoes console input back into the console as a USER_INPUT message of type EVAL_IN, writing the
 * text verbatim.
 */
package com.intellij.javascript.debugger

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.console.ConsoleMessageBuilder
import com.intellij.javascript.debugger.console.MessageType

internal class JavaScriptDebugProcessCreateLanguageConsoleViewExecuteClosure1x1x1x1(private val text: String) : (ConsoleMessageBuilder) -> Unit {
  override fun invoke(builder: ConsoleMessageBuilder) {
    builder.startMessage(ConsoleViewContentType.USER_INPUT, MessageType.EVAL_IN)
    builder.append(text, ConsoleViewContentType.USER_INPUT)
    // Makes the echoed input end with a line break, so "1+1" gets one appended while "1+1\n" does
    // not get a second.
    if (!text.endsWith("\n")) {
      builder.append("\n", ConsoleViewContentType.USER_INPUT)
    }
  }
}
