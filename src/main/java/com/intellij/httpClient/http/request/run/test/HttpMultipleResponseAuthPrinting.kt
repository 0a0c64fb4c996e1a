/*
 * Prints an authentication flow log to the console as a test suite. The suite is opened with the
 * entry count, and each log entry becomes one test. Each test is opened with printStart and closed
 * with printEnd under the same id, and the suite is then closed. Every entry type picks a
 * localized header as its id and builds its own body. Most bodies pass through hideSecrets before
 * printing, and JSON responses and sent requests are formatted synchronously first.
 */
package com.intellij.httpClient.http.request.run.test

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.impl.isJsonMimeType
import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.run.getFormattedFileSync
import com.intellij.httpClient.http.request.run.console.HttpResponseOutputAdapter
import com.intellij.json.JsonFileType
import com.intellij.openapi.project.Project
import java.util.function.Supplier

/**
 * The title is resolved through get() at both suite start and suite end, so both calls print the
 * same localized string.
 */
private val authSuite: Supplier<String> = RestClientBundle.messagePointer("http.client.auth.auth.tests.section.title")

internal fun printAuthLogAsTests(project: Project, printer: HttpResponseOutputAdapter, log: List<AuthFlowLogEntry>) {
  // The count is log.size because the loop below opens and closes exactly one test per entry.
  HttpClientTestUtil.printSuiteStart(printer, authSuite.get(), log.size)
  log.forEach { logEntry ->
    var id = ""
    when (logEntry) {
      is AuthFlowLogEntry.Browser.PageLoaded -> {
        id = RestClientBundle.message("http.client.auth.log.page.loaded.header")

        val message = "$id\n" + RestClientBundle.message("http.client.auth.log.page.loaded.message", logEntry.code, logEntry.url)
        printer.printStart(id)
        printer.print(message.hideSecrets(logEntry), ConsoleViewContentType.NORMAL_OUTPUT)
      }
      is AuthFlowLogEntry.Browser.PageLoading -> {
        id =
          if (logEntry.redirect) RestClientBundle.message("http.client.auth.log.redirecting.header") else RestClientBundle.message("http.client.auth.log.opening.header")

        val message = "$id\n" +
                      RestClientBundle.message("http.client.auth.log.url.message", logEntry.url)

        printer.printStart(id)
        printer.print(message.hideSecrets(logEntry), ConsoleViewContentType.NORMAL_OUTPUT)

      }
      is AuthFlowLogEntry.Browser.PageLoadingFailed -> {
        id = RestClientBundle.message("http.client.auth.log.page.loading.error.header")

        val message = buildString {
          append(id, "\n", RestClientBundle.message("http.client.auth.log.url.message", logEntry.url))
          // The cause is optional, so the error line is only appended when one is present.
          logEntry.cause?.let {
            append("\n", RestClientBundle.message("http.client.auth.log.error", logEntry.cause))
          }
        }
        printer.printStart(id)
        printer.print(message.hideSecrets(logEntry), ConsoleViewContentType.ERROR_OUTPUT)
      }
      is AuthFlowLogEntry.Browser.RedirectHandled -> {
        id = RestClientBundle.message("http.client.auth.log.redirect.header")

        val message = "$id\n" + RestClientBundle.message("http.client.auth.log.url.message", logEntry.redirectUrl)

        printer.printStart(id)
        printer.print(message.hideSecrets(logEntry), ConsoleViewContentType.NORMAL_OUTPUT)
      }

      is AuthFlowLogEntry.Browser.BrowserDeclined -> {
        id = RestClientBundle.message("http.client.auth.log.browser.closed.message")
        printer.printStart(id)
        printer.print(id, ConsoleViewContentType.ERROR_OUTPUT)
      }

      is AuthFlowLogEntry.Log.Stage -> {
        id = logEntry.title
        printer.printStart(id)
        printer.print(id, ConsoleViewContentType.NORMAL_OUTPUT)
      }

      is AuthFlowLogEntry.Log.Error -> {
        id = RestClientBundle.message("http.client.auth.log.just.error")
        printer.printStart(id)
        printer.print(RestClientBundle.message("http.client.auth.log.error", logEntry.text), ConsoleViewContentType.ERROR_OUTPUT)
      }

      is AuthFlowLogEntry.Request.ResponseReceived -> {
        id = RestClientBundle.message("http.client.auth.log.response.received.short.header")
        printer.printStart(id)
        printer.print(
          "${RestClientBundle.message("http.client.auth.log.response.received.long.header", logEntry.status)}\n",
          ConsoleViewContentType.NORMAL_OUTPUT
        )
        // JSON bodies are reformatted as a JSON file before masking, and any other mime type is
        // printed as received.
        if (isJsonMimeType(logEntry.mimeType)) {
          val formattedFile = getFormattedFileSync(project, JsonFileType.INSTANCE, logEntry.response)

          printer.print(formattedFile.text.hideSecrets(logEntry), ConsoleViewContentType.SYSTEM_OUTPUT)
        }
        else {
          printer.print(logEntry.response.hideSecrets(logEntry), ConsoleViewContentType.SYSTEM_OUTPUT)
        }
      }

      is AuthFlowLogEntry.Request.RequestSent -> {
        id = RestClientBundle.message("http.client.auth.log.request.sent.header")
        // The request is converted to HTTP request file text so the formatter for that file type
        // can lay it out.
        val requestText = HttpRequestPsiConverter.toPsiHttpRequest(logEntry.request)

        val displayText = getFormattedFileSync(project, HttpRequestFileType.INSTANCE, requestText).text
        printer.printStart(id)
        printer.print(displayText.hideSecrets(logEntry), ConsoleViewContentType.SYSTEM_OUTPUT)
      }
    }
    // A blank line separates entries, and the duration is 0 because no timing is recorded for log
    // entries.
    printer.print("\n", ConsoleViewContentType.NORMAL_OUTPUT)
    printer.printEnd(id, 0L)
  }
  HttpClientTestUtil.printSuiteEnd(printer, authSuite.get())
}

// Masks every occurrence of a referenced secret's value as **name**
private fun String.hideSecrets(entry: AuthFlowLogEntry): String {
  if (entry.secrets.isEmpty()) return this

  // A StringBuilder lets each match be replaced in place while the search continues through the
  // same buffer.
  val buffer = StringBuilder(this)
  entry.secrets.forEach { (name, value) ->
    if (value.isNotEmpty()) {
      var index = buffer.indexOf(value).takeIf { it > -1 }
      while (index != null) {
        val replacement = "**$name**"
        buffer.replace(index, index + value.length, replacement)

        // Searching again after the inserted replacement stops it from matching text inside that
        // replacement. For example, with name "t" and value "abc", the text "x=abc&y=abc" becomes
        // "x=**t**&y=**t**".
        index = buffer.indexOf(value, index + replacement.length).takeIf { it > -1 }
      }
    }
  }
  return buffer.toString()
}
