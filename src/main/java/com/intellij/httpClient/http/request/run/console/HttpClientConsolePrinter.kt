package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.fileTypes.FileType

/**
 * Prints the output of a request run to a console; a text of a file type (a response body) is
 * printed as normal output.
 */
abstract class HttpClientConsolePrinter(private val console: ConsoleView) : HttpClientMessagePrinter {
  override fun print(message: String, contentType: ConsoleViewContentType) {
    console.print(message, contentType)
  }

  override fun printAsFileType(message: String, fileType: FileType) {
    console.print(message, ConsoleViewContentType.NORMAL_OUTPUT)
  }
}
