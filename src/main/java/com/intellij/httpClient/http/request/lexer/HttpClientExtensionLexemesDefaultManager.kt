/*
 * A stateless lexer helper that recognizes the nine standard HTTP method names and the exact
 * "http"/"https" schemes from the lexer's current token text. Because it keeps no state, reset
 * does nothing, and file variables are always reported as available.
 */
package com.intellij.httpClient.http.request.lexer

object HttpClientExtensionLexemesDefaultManager : HttpClientExtensionLexemesManager {

  @JvmStatic
  val methods: Set<String> = setOf(
    "GET",
    "HEAD",
    "POST",
    "PUT",
    "DELETE",
    "CONNECT",
    "PATCH",
    "OPTIONS",
    "TRACE"
  )

  const val HTTP_SCHEME: String = "http"
  const val HTTPS_SCHEME: String = "https"

  override fun reset() = Unit

  override fun isMethod(lexer: _HttpRequestFileLexer): Boolean {
    val method = lexer.yytext().toString()
    return methods.contains(method)
  }

  /**
   * A null token, or any text other than exactly "http" or "https", maps to NONE. This manager
   * never returns CUSTOM.
   */
  override fun getSchemeType(lexer: _HttpRequestFileLexer): HttpClientExtensionLexemesManager.SchemeType {
    val strText = lexer.yytext()?.toString()
    return HttpClientExtensionLexemesManager.httpScheme(strText) ?: HttpClientExtensionLexemesManager.SchemeType.NONE
  }

  override fun isFileVariablesAvailable(): Boolean {
    return true
  }

}
