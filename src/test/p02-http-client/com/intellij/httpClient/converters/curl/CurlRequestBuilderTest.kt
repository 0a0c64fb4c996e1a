package com.intellij.httpClient.converters.curl

import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.httpClient.execution.HttpRequestConfig
import com.intellij.httpClient.execution.auth.HttpClientAuthData
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials
import com.intellij.httpClient.execution.auth.HttpRequestAuthScope
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

class CurlRequestBuilderTest {

  // Job 13: a request read from a .http file becomes one curl command line.
  @Test
  fun `request becomes curl command`() {
    val builder = CurlRequestBuilder()
    builder.withMethod("POST")
    builder.withUrl("http://localhost:8080/api")
    builder.withQueryParameters<RuntimeException> { it.addQueryParameter("q", "a b") }
    builder.withHeader("Content-Type", "application/json; charset=UTF-8")
    builder.withTextToSend("{\n\"a\": 1\n}")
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
    builder.withConfig(HttpRequestConfig(false, true, true))
    builder.withProtocol(RequestBuilder.HttpProtocol.HTTP_2)
    builder.withFileToSend(File("/tmp/body.json"))
    builder.withEmptyCredentials()

    val command = builder.build()
    assertEquals("curl -X GET \"http://localhost/x\" --http2 \\\n    -d @/tmp/body.json \\\n    --negotiate --user :", command)
  }

  @Test
  fun `multipart parts carry their types, non-json text keeps its lines`() {
    val builder = CurlRequestBuilder()
    builder.withUrl("http://localhost/upload")
    builder.withMultipartBody<RuntimeException>("b") { parts ->
      parts.addFormBodyPart(parts.createPartForString("text", "hi", RequestBuilder.ContentTypeInfo("text/plain", null, null)))
      parts.addFormBodyPart(parts.createPartForFile("file", "a.png", File("/tmp/a.png"), RequestBuilder.ContentTypeInfo(null, "image/png", null)))
    }
    val command = builder.build()
    assertTrue(command.contains("-F \"text=hi;type=text/plain\""), command)
    assertTrue(command.contains("-F \"file=@/tmp/a.png;type=image/png\""), command)

    val xml = CurlRequestBuilder()
    xml.withUrl("http://localhost/x")
    xml.withHeader("Content-Type", "application/xml")
    xml.withTextToSend("<a>\n</a>")
    assertTrue(xml.build().endsWith("-d '<a>\n</a>'"))
  }
}
