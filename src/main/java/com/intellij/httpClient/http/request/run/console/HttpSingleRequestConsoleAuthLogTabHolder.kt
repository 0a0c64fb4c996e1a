/*
 * Shows an authentication flow log in a console panel and records text ranges to fold later. init
 * launches a closure on the given scope, or on the project's coroutine scope when none is given.
 * messageWithHeader prints a header line and message, recording one range for the whole text
 * labeled by the header plus one range per secret occurrence labeled by the secret's name. All
 * offsets are taken after flushing the printer on the EDT, so they match where the text lands in
 * the console document.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.TextRange
import com.intellij.util.ui.components.BorderLayoutPanel

import javax.swing.JComponent

import kotlin.Pair

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HttpSingleRequestConsoleAuthLogTabHolder(val project: Project) : Disposable {
  internal val console = HttpSingleRequestConsoleAuthLogTabHolderConsoleClosure(project)
  internal val printer = HttpSingleRequestConsoleAuthLogTabHolderPrinterClosure(this, console)

  val component: JComponent = BorderLayoutPanel().addToCenter(console.component)

  init {
    // Makes the console a child disposable, so disposing this holder also disposes the console.
    Disposer.register(this, console)
  }

  fun init(authLog: List<AuthFlowLogEntry>, scope: CoroutineScope?) {
    (scope ?: HttpClientCoroutinesService.scope(project)).launch(
      block = HttpSingleRequestConsoleAuthLogTabHolderInitClosure(authLog, this)
    )
  }

  /**
   * Flushes pending output on the EDT, then returns the current document length.
   */
  internal suspend fun getCurrentOffset(): Int {
    withContext(Dispatchers.EDT) {
      printer.flush()
    }
    return console.editor.document.textLength
  }

  internal fun findSecrets(
    logEntry: AuthFlowLogEntry,
    text: String,
    startOffset: Int
  ): List<Pair<TextRange, String>> = buildList {
    // Each secret is searched independently, so overlapping secrets yield overlapping ranges.
    for ((name, secret) in logEntry.secrets) {
      // An empty secret matches at every index with zero length, so the search would never
      // advance.
      if (secret.isEmpty()) {
        continue
      }

      var startIndex = 0
      do {
        // Example: text "abab", secret "ab", startOffset 10 gives ranges 10..12 and 12..14.
        startIndex = text.indexOf(secret, startIndex = startIndex)
        if (startIndex == -1) {
          break
        }

        this.add(
          TextRange(
            startIndex,
            startIndex + secret.length,
          ).shiftRight(startOffset) to name
        )

        // Skipping past the match keeps matches from overlapping, so "aa" in "aaa" is found once.
        startIndex += secret.length
      }
      while (true)
    }
  }

  internal suspend fun MutableList<Pair<TextRange, String>>.messageWithHeader(
    logEntry: AuthFlowLogEntry,
    header: String,
    message: String,
    viewType: ConsoleViewContentType
  ) {
    val text = "${header}\n${message}"
    // Read before printing, so the ranges begin exactly where this text will start.
    val startOffset = getCurrentOffset()

    add(TextRange(startOffset, startOffset + text.length) to header)
    addAll(findSecrets(logEntry, text, startOffset))
    printer.print(text, viewType)
  }

  override fun dispose() = Unit
}
