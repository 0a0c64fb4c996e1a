package com.intellij.httpClient.http.request.authentication

import org.jetbrains.annotations.Nls

/**
 * Why an auth flow did not give a token.
 */
data class AuthFlowError(@Nls val description: String)
