package com.intellij.httpClient.postman.converter.auth

import com.intellij.httpClient.postman.converter.dto.httpClient.HttpAuthEnv
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpHeader

/**
 * How a converted request authenticates: with a header, or with a query parameter; either may need
 * an auth configuration in the generated environment.
 */
sealed class HttpClientAuth {
  abstract val environment: HttpAuthEnv?

  class HeaderAuth(headerTemplate: HttpHeader, override val environment: HttpAuthEnv? = null) : HttpClientAuth() {
    val header: HttpHeader = headerTemplate
  }

  class QueryParamAuth(val value: String, val key: String, override val environment: HttpAuthEnv? = null) : HttpClientAuth()
}
