package com.intellij.httpClient.http.request

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class HttpRequestNameSupportTest {
  // Requests are found by the names they are declared with, or by their place in the file.
  @Test
  fun `requests get their declared or positional names`() {
    val file = HttpRequestTestFiles.parse("""
      # @name login
      POST http://localhost/login

      ### Items list
      GET http://localhost/items

      ###
      GET http://localhost/a

      ###
      # @name login
      GET http://localhost/b
    """.trimIndent())
    val requests = file.requestBlocks.map { it.request }

    assertEquals(listOf("login", "Items list", null, "login"), requests.map { it.getDeclaredName() })
    val scope = HttpRequestPsiFileIdentifiersScope(file)
    assertEquals(listOf("login#1", "Items list", "#3", "login#2"), requests.map { scope.getIdentifier(it) })
    assertEquals(requests[1], scope.resolveRequest("Items list"))
    assertNull(scope.resolveRequest("missing"))
    val nameElement = requests[1].declaredNameElement!!
    assertEquals("Items list", nameElement.range.substring(file.text))
  }

  // A name tag written in capitals names the request as well.
  @Test
  fun `a name tag in capitals gives the request its name`() {
    val file = HttpRequestTestFiles.parse("# @NAME login\nPOST http://localhost/login\n")

    assertEquals("login", file.requestBlocks[0].request.getDeclaredName())
  }
}
