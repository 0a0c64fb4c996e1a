package com.intellij.httpClient.http.request.environment

/**
 * A variable declared outside the environment files, found by a [HttpClientCustomVariableDeclarationProvider].
 */
data class HttpClientCustomVariable(val name: String)
