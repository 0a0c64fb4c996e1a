package com.intellij.httpClient.http.request.authentication

/**
 * A secret value met during an auth flow; the log prints it as `**name**`.
 */
data class ReferencedSecret(val name: String, val value: String)
