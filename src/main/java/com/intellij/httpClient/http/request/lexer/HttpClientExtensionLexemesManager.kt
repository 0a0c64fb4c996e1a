/*
 * The contract the request lexer uses to classify its current token as a method or a URL scheme,
 * plus a shared exact-text scheme mapper.
 */
package com.intellij.httpClient.http.request.lexer

interface HttpClientExtensionLexemesManager {

  enum class SchemeType { NONE, HTTP, HTTPS, CUSTOM }

  companion object {

    /**
     * Matching is case-sensitive. Null or any other text gives null, which callers then map to
     * NONE or CUSTOM.
     */
    fun httpScheme(str: String?): SchemeType? {
      return when (str) {
        "http" -> SchemeType.HTTP
        "https" -> SchemeType.HTTPS
        else -> null
      }
    }

  }

  fun reset(): Unit
  fun isMethod(lexer: _HttpRequestFileLexer): Boolean
  fun getSchemeType(lexer: _HttpRequestFileLexer): SchemeType
  fun isFileVariablesAvailable(): Boolean

}
