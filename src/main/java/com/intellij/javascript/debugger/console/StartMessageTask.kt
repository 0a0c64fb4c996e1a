/*
 * Deferred task that maps a console content type and source name to prefixed level and source
 * tokens, then opens a message of the given type on the builder's printer.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleViewContentType
import java.util.Locale

internal class StartMessageTask(
  private val contentType: ConsoleViewContentType,
  private val source: String?,
  private val builder: WebConsoleMessageBuilder,
  private val messageType: MessageType,
) : () -> Unit {
  override fun invoke() {
    val level = "level-" + when (contentType) {
      // Both error types map to "error"; any other type, such as NORMAL_OUTPUT, becomes "log".
      ConsoleViewContentType.LOG_ERROR_OUTPUT, ConsoleViewContentType.ERROR_OUTPUT -> "error"
      ConsoleViewContentType.LOG_WARNING_OUTPUT -> "warning"
      ConsoleViewContentType.LOG_INFO_OUTPUT -> "info"
      ConsoleViewContentType.LOG_DEBUG_OUTPUT -> "debug"
      else -> "log"
    }
    // For example, source "Network" gives "source-network" and a null source gives
    // "source-default"; lowercasing uses the default locale.
    val src = "source-" + (source?.lowercase(Locale.getDefault()) ?: "default")
    builder.printer.startMessage(messageType, level, src)
  }
}
