/*
 * Checks that the lexer's distribution service accepts PATCH but not an unknown method or null,
 * and that it gives http as GET's default scheme. Lexing a GET line with an https URL must yield a
 * request method token first and a scheme token somewhere after it.
 */
package com.intellij.httpClient.http.request.lexer

import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HttpRequestLexerDistributionDetailsServiceTest {
  private val service = HttpRequestLexerDistributionDetailsService.getInstance()

  // The registered lexer takes its methods and schemes from the registered request executors.
  @Test
  fun `methods and schemes come from the registered executors`() {
    assertTrue(service.isAcceptedMethod("PATCH"))
    assertFalse(service.isAcceptedMethod("FETCH"))
    assertFalse(service.isAcceptedMethod(null))
    assertEquals("http", service.getDefaultScheme("GET"))

    val lexer = HttpRequestFileLexer()
    lexer.start("GET https://localhost/a")
    // generateSequence stops at the first null token type; the lexer advances only after the
    // current type is taken, so each token is listed once.
    val types = generateSequence { lexer.tokenType?.also { lexer.advance() } }.toList()
    assertEquals(HttpRequestElementTypes.REQUEST_METHOD, types.first())
    assertTrue(HttpRequestElementTypes.SCHEME_NAME in types, types.toString())
  }
}
