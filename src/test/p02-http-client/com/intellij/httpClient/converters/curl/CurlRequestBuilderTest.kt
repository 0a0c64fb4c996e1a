/*
 * Tests CurlRequestBuilder, which collects a request's parts through with* calls and turns them
 * into one curl command line with build(). The first three tests set parts directly and compare
 * the whole text or key fragments. This pins the exact layout: a method and quoted URL first, then
 * header, data and auth options on continuation lines ending in a backslash. The last test goes
 * end to end. It parses a .http request, converts it through HttpRequestPsiConverter into a
 * command, and runs that command with sh and curl against a loopback HttpServer. It then checks
 * what the server received, so the quoting in the command must survive a real shell. That test
 * needs sh and curl available on the machine.
 */
package com.intellij.httpClient.converters.curl

import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.httpClient.execution.HttpRequestConfig
import com.intellij.httpClient.execution.auth.HttpClientAuthData
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials
import com.intellij.httpClient.execution.auth.HttpRequestAuthScope
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.HttpRequestTestFiles
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class CurlRequestBuilderTest {

  // A request read from a .http file becomes one curl command line.
  @Test
  fun `request becomes curl command`() {
    val builder = CurlRequestBuilder()
    builder.withMethod("POST")
    builder.withUrl("http://localhost:8080/api")
    // The space in "a b" is encoded as + in the URL, giving ?q=a+b.
    builder.withQueryParameters<RuntimeException> { it.addQueryParameter("q", "a b") }
    builder.withHeader("Content-Type", "application/json; charset=UTF-8")
    // In the expected output, each later line of this JSON body gains seven spaces of indent
    // inside the single-quoted -d argument.
    builder.withTextToSend("{\n\"a\": 1\n}")
    // Basic username and password auth becomes "--basic --user u:p" on the last line.
    builder.withAuthData(HttpClientAuthData(HttpRequestAuthScope("Basic"), HttpRequestAuthCredentials.UsernamePassword("u", "p")))

    assertEquals(
      "curl -X POST --location \"http://localhost:8080/api?q=a+b\" \\\n" +
      "    -H \"Content-Type: application/json; charset=UTF-8\" \\\n" +
      "    -d '{\n       \"a\": 1\n       }' \\\n" +
      "    --basic --user u:p",
      builder.build()
    )
  }

  @Test
  fun `no redirects, protocol, file body and os credentials`() {
    val builder = CurlRequestBuilder()
    builder.withUrl("http://localhost/x")
    // With this config the command has no --location, which the first test's command has.
    builder.withConfig(HttpRequestConfig(false, true, true))
    // HTTP/2 adds --http2 right after the URL on the first line.
    builder.withProtocol(RequestBuilder.HttpProtocol.HTTP_2)
    // A file body is sent as -d @path instead of inline text.
    builder.withFileToSend(File("/tmp/body.json"))
    // Empty credentials yield "--negotiate --user :".
    builder.withEmptyCredentials()

    val command = builder.build()
    // No method was set, so the command uses GET.
    assertEquals("curl -X GET \"http://localhost/x\" --http2 \\\n    -d @/tmp/body.json \\\n    --negotiate --user :", command)
  }

  @Test
  fun `multipart parts carry their types, non-json text keeps its lines`() {
    val builder = CurlRequestBuilder()
    builder.withUrl("http://localhost/upload")
    builder.withMultipartBody<RuntimeException>("b") { parts ->
      parts.addFormBodyPart(parts.createPartForString("text", "hi", RequestBuilder.ContentTypeInfo("text/plain", null, null)))
      // A file part refers to its file with @path instead of embedding its content.
      parts.addFormBodyPart(parts.createPartForFile("file", "a.png", File("/tmp/a.png"), RequestBuilder.ContentTypeInfo(null, "image/png", null)))
    }
    val command = builder.build()
    assertTrue(command.contains("-F \"text=hi;type=text/plain\""), command)
    assertTrue(command.contains("-F \"file=@/tmp/a.png;type=image/png\""), command)

    val xml = CurlRequestBuilder()
    xml.withUrl("http://localhost/x")
    xml.withHeader("Content-Type", "application/xml")
    // Unlike the JSON body of the first test, this XML body keeps its line break with no indent
    // added.
    xml.withTextToSend("<a>\n</a>")
    assertTrue(xml.build().endsWith("-d '<a>\n</a>'"))
  }

  // End to end: the command copied from a .http request, run by curl, sends that request.
  @Test
  fun `copied curl command sends the request of the http file`() {
    // Filled on the server's handler thread, and read only after curl has exited.
    val received = mutableListOf<String>()
    // Port 0 binds a free port on the loopback address, and the test reads the actual port back
    // from server.address.
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/api") { exchange ->
      received += "${exchange.requestMethod} ${exchange.requestURI} ${exchange.requestHeaders.getFirst("X-User")} " +
                  exchange.requestBody.readBytes().toString(Charsets.UTF_8)
      // 204 with a length of -1 sends no response body, so curl has nothing to print.
      exchange.sendResponseHeaders(204, -1)
      exchange.close()
    }
    server.start()
    try {
      // trimIndent strips the indentation of the triple-quoted block, so the parser sees an
      // ordinary .http request with a blank line before the body.
      val request = HttpRequestTestFiles.parse("""
        PUT http://localhost:${server.address.port}/api?q=1
        X-User: ann
        Content-Type: text/plain

        hello
      """.trimIndent()).requestBlocks.first().request!!
      // The empty substitutor is enough because the request contains no variables.
      val command = HttpRequestPsiConverter.convertFromHttpRequest(request, HttpRequestVariableSubstitutor.empty(), CurlRequestBuilder())

      // Running through sh -c lets the shell interpret the command's quotes and line-continuation
      // backslashes as a user's paste would. -s silences progress output, and merging stderr puts
      // any curl error into curlOutput for the failure message.
      val process = ProcessBuilder("sh", "-c", "$command -s").redirectErrorStream(true).start()
      val curlOutput = process.inputStream.readBytes().toString(Charsets.UTF_8)
      assertEquals(0, process.waitFor(), curlOutput)
      // Each received entry is method, URI with query, the X-User header and the body, so "PUT
      // /api?q=1 ann hello" checks all four at once.
      assertEquals(listOf("PUT /api?q=1 ann hello"), received)
    }
    finally {
      server.stop(0)
    }
  }
}
