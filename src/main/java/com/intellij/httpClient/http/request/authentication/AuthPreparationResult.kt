package com.intellij.httpClient.http.request.authentication

/**
 * The errors and the log of the auth flows run before a request.
 */
data class AuthPreparationResult(val errors: List<AuthFlowError>, val log: List<AuthFlowLogEntry>)
