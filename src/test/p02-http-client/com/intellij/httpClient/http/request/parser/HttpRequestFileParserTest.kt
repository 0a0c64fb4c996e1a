/*
 * Parses .http sample texts into request blocks and checks the PSI the parser builds. The first
 * sample covers method, scheme, host, path, query, headers, body, response handler, output file
 * and doc tags. The second covers file and dynamic variables, multipart parts and input files, and
 * the last a bare URL split over query lines. Values are read with an empty substitutor, so
 * {{...}} placeholders stay as written.
 */
package com.intellij.httpClient.http.request.parser

import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.HttpRequestTestFiles
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNameTag
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoRedirectTag
import com.intellij.httpClient.http.request.psi.HttpDynamicVariable
import com.intellij.httpClient.http.request.psi.HttpInputFile
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpMultipartMessage
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.httpClient.http.request.psi.HttpVariable
import com.intellij.psi.PsiElement
import com.intellij.psi.SyntaxTraverser
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HttpRequestFileParserTest {
  private val substitutor = HttpRequestVariableSubstitutor.empty()

  private fun parse(text: String): List<HttpRequestBlock> = HttpRequestTestFiles.parse(text).requestBlocks

  /**
   * Collects every element of type T from the receiver down, in traversal order.
   */
  private inline fun <reified T : PsiElement> PsiElement.all(): List<T> = SyntaxTraverser.psiTraverser(this).filter(T::class.java).toList()

  // A .http file is read into request blocks with their requests, headers and bodies.
  @Test
  fun `requests of a file are parsed`() {
    val blocks = parse("""
      ### Login
      # @name login
      POST https://localhost:8443/api/login?debug=true&x HTTP/1.1
      Content-Type: application/json; charset=UTF-8
      X-Token: {{token}}

      {
        "user": "{{user}}"
      }

      > {% client.global.set("auth", response.body.token); %}
      >>! out/login.json

      ###
      GET http://localhost/items/{{id}}
    """.trimIndent())

    // Two blocks, one per request, split at the bare ### line.
    assertEquals(2, blocks.size)
    val login = blocks[0].request!!
    assertEquals("POST", login.httpMethod)
    assertEquals("https", login.scheme)
    assertEquals("localhost:8443", login.getHttpHost(substitutor))
    // The path comes back without its leading slash and without the query.
    assertEquals("api/login", login.requestTarget!!.getHttpPath(substitutor))
    // The parameter x, written without =, has a null value rather than an empty one.
    assertEquals(listOf("debug" to "true", "x" to null),
                 login.requestTarget!!.query!!.queryParameterList.map { it.getKey(substitutor) to it.getValue(substitutor) })
    assertEquals(listOf("Content-Type", "X-Token"), login.headerFieldList.map { it.name })
    // mimeType is the Content-Type value without its charset option. The option is read by name,
    // and looking up "content-type" in lower case finds the header written as Content-Type.
    assertEquals("application/json", login.mimeType)
    assertEquals("UTF-8", login.getHeaderField("content-type")!!.headerFieldValue!!.getHeaderFieldOption("charset"))
    assertEquals(listOf("token"), login.getHeaderField("X-Token")!!.all<HttpVariable>().map { it.name })
    val body = (login.requestBody as HttpRequestMessagesGroup).requestMessageList.single() as HttpMessageBody
    assertEquals("{\n  \"user\": \"{{user}}\"\n}", body.text)
    // The script body is the text between {% and %}, with its surrounding spaces kept.
    assertEquals(" client.global.set(\"auth\", response.body.token); ", login.responseHandler!!.scriptBody!!.text)
    // The output line uses >>!, so isForce is true, and the path is read without the marker.
    assertTrue(login.outputFile!!.isForce)
    assertEquals("out/login.json", login.outputFile!!.outputFilePath!!.text)
    // The # @name line above the request is its doc comment, holding a single name tag.
    assertEquals("login", (HttpRequestPsiUtils.findDocComment(login)!!.tags.single() as HttpDocNameTag).name)

    val items = blocks[1].request!!
    assertEquals("GET", items.httpMethod)
    assertEquals("items/{{id}}", items.requestTarget!!.getHttpPath(substitutor))
    assertNull(items.requestBody)
  }

  @Test
  fun `file variables, dynamic variables, input files, multipart and doc tags`() {
    // ${'$'} puts a literal $ into the raw string, so the URL holds {{$random.integer(1, 10)}}.
    val blocks = parse("""
      @host = localhost:8080
      # @no-redirect
      POST http://{{host}}/upload?id={{${'$'}random.integer(1, 10)}}
      Content-Type: multipart/form-data; boundary=XYZ

      --XYZ
      Content-Disposition: form-data; name="file"; filename="a.txt"

      < ./a.txt
      --XYZ--
    """.trimIndent())

    val block = blocks.single()
    val variable = block.fileVariableList.single()
    assertEquals("host", variable.name)
    assertEquals("localhost:8080", variable.fileVariableValue!!.text)
    val request = block.request!!
    // The empty substitutor leaves the file variable unapplied, so the host reads as written.
    assertEquals("{{host}}", request.getHttpHost(substitutor))
    val dynamic = request.all<HttpDynamicVariable>().single()
    assertEquals("random.integer", dynamic.name)
    assertEquals(listOf("1", "10"), dynamic.dynamicVariableExpr!!.dynamicVariableArgs!!.dynamicVariableArgList.map { it.value.toString() })
    assertTrue(HttpRequestPsiUtils.findDocComment(request)!!.tags.single() is HttpDocNoRedirectTag)

    val part = (request.requestBody as HttpMultipartMessage).multipartFieldList.single()
    assertEquals("file", part.multipartFieldDescription!!.getHeaderFieldOption("name"))
    assertEquals("a.txt", part.multipartFieldDescription!!.getHeaderFieldOption("filename"))
    // The "< ./a.txt" line inside the part is an input file, and its path is kept as written.
    assertEquals("./a.txt", (part.requestMessages.single() as HttpInputFile).filePath!!.presentablePath)
  }

  @Test
  fun `request without method or headers, comments and query lines`() {
    val request = parse("""
      // just a URL
      localhost/a
          ?first=1
          &second=%20x
    """.trimIndent()).single().request!!
    // A line with only a URL parses as a GET request; the indented ?first and &second lines
    // continue its query.
    assertEquals("GET", request.httpMethod)
    assertEquals("localhost", request.getHttpHost(substitutor))
    // The %20 in the value comes back as a space.
    assertEquals(listOf("first" to "1", "second" to " x"),
                 request.requestTarget!!.query!!.queryParameterList.map { it.getKey(substitutor) to it.getValue(substitutor) })
  }
}
