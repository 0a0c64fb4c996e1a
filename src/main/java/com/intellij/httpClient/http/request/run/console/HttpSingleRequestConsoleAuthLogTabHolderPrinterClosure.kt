package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.impl.ConsoleViewImpl

/**
 * Prints the auth log to the tab's console; flushing hands the console's deferred text to its
 * document, so offsets read afterwards cover everything printed.
 */
internal class HttpSingleRequestConsoleAuthLogTabHolderPrinterClosure(
  private val holder: HttpSingleRequestConsoleAuthLogTabHolder,
  private val console: ConsoleViewImpl,
) : HttpClientConsolePrinter(console) {
  override fun flush() {
    console.flushDeferredText()
  }
}
