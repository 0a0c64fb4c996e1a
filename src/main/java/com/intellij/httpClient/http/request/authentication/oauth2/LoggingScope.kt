/*
 * Appends auth flow log entries to one shared list, tagging each with the secrets of the scope
 * that logged it. withSecrets runs a block in a child scope that shares the list, and its secrets
 * extend the parent's without changing the parent's own.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.authentication.ReferencedSecret

internal class LoggingScope(val logEntries: MutableList<AuthFlowLogEntry>) {
  var currentSecrets: List<ReferencedSecret> = emptyList()

  inline fun <T> withSecrets(secrets: List<ReferencedSecret>, block: LoggingScope.() -> T): T {
    return LoggingScope(logEntries).let {
      it.currentSecrets = this.currentSecrets + secrets
      block(it)
    }
  }

  inline fun <T> withSecrets(vararg secrets: ReferencedSecret, block: LoggingScope.() -> T): T {
    return LoggingScope(logEntries).let {
      it.currentSecrets = this.currentSecrets + secrets
      block(it)
    }
  }

  fun log(entry: AuthFlowLogEntry) {
    logEntries.add(AuthFlowLogEntry.withSecrets(entry, currentSecrets))
  }
}
