package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry

/**
 * Collects every entry the block logs and returns them next to its result, e.g. a block that logs
 * one entry gives (result, [entry]).
 */
private inline fun <T> withLogging(block: (LoggingScope) -> T): Pair<T, List<AuthFlowLogEntry>> {
  val logEntries = mutableListOf<AuthFlowLogEntry>()
  val logs = LoggingScope(logEntries)
  val runResult = block(logs)
  return runResult to logEntries
}
