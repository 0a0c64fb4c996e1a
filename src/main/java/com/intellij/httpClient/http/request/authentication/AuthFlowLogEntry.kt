package com.intellij.httpClient.http.request.authentication

import com.intellij.httpClient.execution.RestClientRequest
import org.jetbrains.annotations.Nls

/**
 * One step of an auth flow as shown in the auth log. [secrets] are the values that must be masked
 * when the entry is printed.
 */
sealed class AuthFlowLogEntry {
  var secrets: List<ReferencedSecret> = emptyList()
    private set

  sealed class Browser : AuthFlowLogEntry() {
    class PageLoading(val redirect: Boolean, val url: String) : Browser()
    class PageLoaded(val code: Int, val url: String) : Browser()
    class PageLoadingFailed(val url: String, val cause: String? = null) : Browser()
    class RedirectHandled(val redirectUrl: String) : Browser()
    class BrowserDeclined : Browser()
  }

  sealed class Log : AuthFlowLogEntry() {
    class Stage(@Nls val title: String) : Log()
    class Error(@Nls val text: String) : Log()
  }

  sealed class Request : AuthFlowLogEntry() {
    class RequestSent(val request: RestClientRequest) : Request()
    class ResponseReceived(val status: Int, val response: String, val mimeType: String) : Request()
  }

  companion object {
    /**
     * Adds [secrets] to the ones the entry already masks and returns the same entry.
     */
    fun withSecrets(entry: AuthFlowLogEntry, secrets: List<ReferencedSecret>): AuthFlowLogEntry {
      entry.secrets = entry.secrets + secrets
      return entry
    }

    @JvmName("withAddedSecrets")
    fun AuthFlowLogEntry.withSecrets(secrets: List<ReferencedSecret>): AuthFlowLogEntry = withSecrets(this, secrets)
  }
}
