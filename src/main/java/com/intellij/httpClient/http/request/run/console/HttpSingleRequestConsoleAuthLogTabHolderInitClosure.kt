/*
 * Prints every auth-flow log entry in order through the holder's printer, then moves to the EDT to
 * hand the holder and the collected fold ranges to a second closure. The with(holder) block brings
 * the holder's printer and its messageWithHeader extension into scope, and messageWithHeader is
 * always called on the local foldings list. Printing runs on whatever dispatcher invokes this
 * closure. Only the final folding step is switched to the EDT.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.openapi.application.EDT
import com.intellij.openapi.util.TextRange

import kotlin.Pair

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Prints the entries of an auth flow log to the auth log tab, each under its header, then folds
 * each entry to its header and each secret in it to the secret's name.
 */
internal class HttpSingleRequestConsoleAuthLogTabHolderInitClosure(
  private val authLog: List<AuthFlowLogEntry>,
  private val holder: HttpSingleRequestConsoleAuthLogTabHolder,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Each pair holds a text range and its placeholder text. The list is the receiver of every
    // messageWithHeader call and is passed unchanged to the EDT step at the end.
    val foldings = mutableListOf<Pair<TextRange, String>>()
    with(holder) {
      // Entries are printed in list order, and each is followed by a blank line, so an empty log
      // prints nothing and yields no foldings.
      for (logEntry in authLog) {
        // Page loading, page loaded, page failure, redirect, sent request and received response
        // entries get a header plus a body. Browser-declined, stage and error entries are printed
        // as a single line with no header. A failed page load with a cause gets two lines: the URL
        // line, then "\n" and the error line. Without a cause, the body is the URL line only.
        when (logEntry) {
          is AuthFlowLogEntry.Browser.PageLoading -> foldings.messageWithHeader(
            logEntry,
            if (logEntry.redirect) RestClientBundle.message("http.client.auth.log.redirecting.header")
            else RestClientBundle.message("http.client.auth.log.opening.header"),
            RestClientBundle.message("http.client.auth.log.url.message", logEntry.url),
            ConsoleViewContentType.NORMAL_OUTPUT)
          is AuthFlowLogEntry.Browser.PageLoaded -> foldings.messageWithHeader(
            logEntry,
            RestClientBundle.message("http.client.auth.log.page.loaded.header"),
            RestClientBundle.message("http.client.auth.log.page.loaded.message", logEntry.code, logEntry.url),
            ConsoleViewContentType.NORMAL_OUTPUT)
          is AuthFlowLogEntry.Browser.PageLoadingFailed -> foldings.messageWithHeader(
            logEntry,
            RestClientBundle.message("http.client.auth.log.page.loading.error.header"),
            RestClientBundle.message("http.client.auth.log.url.message", logEntry.url) +
            (logEntry.cause?.let { "\n" + RestClientBundle.message("http.client.auth.log.error", it) } ?: ""),
            ConsoleViewContentType.ERROR_OUTPUT)
          is AuthFlowLogEntry.Browser.RedirectHandled -> foldings.messageWithHeader(
            logEntry,
            RestClientBundle.message("http.client.auth.log.redirect.header"),
            RestClientBundle.message("http.client.auth.log.url.message", logEntry.redirectUrl),
            ConsoleViewContentType.NORMAL_OUTPUT)
          is AuthFlowLogEntry.Browser.BrowserDeclined ->
            printer.print(RestClientBundle.message("http.client.auth.log.browser.closed.message"), ConsoleViewContentType.ERROR_OUTPUT)
          is AuthFlowLogEntry.Log.Stage -> printer.print(logEntry.title, ConsoleViewContentType.NORMAL_OUTPUT)
          is AuthFlowLogEntry.Log.Error ->
            printer.print(RestClientBundle.message("http.client.auth.log.error", logEntry.text), ConsoleViewContentType.ERROR_OUTPUT)
          is AuthFlowLogEntry.Request.RequestSent -> foldings.messageWithHeader(
            logEntry,
            RestClientBundle.message("http.client.auth.log.request.sent.header"),
            HttpRequestPsiConverter.toPsiHttpRequest(logEntry.request),
            ConsoleViewContentType.SYSTEM_OUTPUT)
          is AuthFlowLogEntry.Request.ResponseReceived -> foldings.messageWithHeader(
            logEntry,
            RestClientBundle.message("http.client.auth.log.response.received.long.header", logEntry.status),
            logEntry.response,
            ConsoleViewContentType.SYSTEM_OUTPUT)
        }
        // Each entry ends on its own line, with an empty line before the next one.
        printer.print("\n\n", ConsoleViewContentType.NORMAL_OUTPUT)
      }
    }
    // The foldings are applied only after the whole loop, so every range points at text that has
    // already been printed. withContext suspends until the EDT closure finishes.
    withContext(Dispatchers.EDT, HttpSingleRequestConsoleAuthLogTabHolderInitClosure1x2(holder, foldings))
  }
}
