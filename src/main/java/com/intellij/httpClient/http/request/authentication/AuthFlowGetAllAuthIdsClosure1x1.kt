package com.intellij.httpClient.http.request.authentication

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.util.TextRange

/**
 * The text between the braces of a `{{...}}` range found in the body of [request], when it is a
 * dynamic variable (starts with `$`); other variables give null.
 */
internal class AuthFlowGetAllAuthIdsClosure1x1(
  private val text: String,
  private val request: HttpRequest,
) : (TextRange) -> String? {
  override fun invoke(range: TextRange): String? {
    val expression = text.substring(range.startOffset + "{{".length, range.endOffset - "}}".length).trim()
    return expression.takeIf { it.startsWith("$") }
  }
}
