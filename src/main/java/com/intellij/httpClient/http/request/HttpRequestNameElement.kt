package com.intellij.httpClient.http.request

import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.TextRange

/**
 * The name a request is declared with ("# @name login" or "### login") and where it stands in the
 * file.
 */
data class HttpRequestNameElement(@NlsSafe val name: String, val range: TextRange)
