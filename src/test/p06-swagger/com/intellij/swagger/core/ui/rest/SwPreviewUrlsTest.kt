/*
 * Round-trips preview addresses. The URL builders make an address, parse turns it back into a
 * netty request, and SwUrlParser must recover the request type, preview type, specification key
 * and resource path from it. A foreign address checks that each recognizer answers null or false
 * instead of throwing.
 */
package com.intellij.swagger.core.ui.rest

import com.intellij.swagger.core.ui.SwPreviewType
import io.netty.handler.codec.http.DefaultFullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpVersion
import org.jetbrains.ide.BuiltInServerManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.URI
import java.util.UUID

class SwPreviewUrlsTest {
  /**
   * The Host header defaults to localhost at the built-in server's port, matching the addresses
   * the builders produce.
   */
  private fun parse(url: String, host: String = "localhost:${BuiltInServerManager.getInstance().port}"): SwUrlParser {
    val uri = URI(url)
    // The request line carries only the raw path and the query, adding "?" only when there is a
    // query; the raw forms keep any percent-encoding unchanged.
    val request = DefaultFullHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: ""))
    request.headers().set(HttpHeaderNames.HOST, host)
    return SwUrlParser(request)
  }

  @Test
  fun `a preview address built for a specification is recognised by the server's handler`() {
    val id = SpecificationId(UUID.randomUUID())
    val url = buildSpecificationAccessUrl(id, SwPreviewType.REDOC)

    // Pins the exact format, for example previewType before specificationKey.
    assertEquals("http://localhost:${BuiltInServerManager.getInstance().port}/__ij-openapi-plugin/specification?previewType=redoc&specificationKey=${id.uuid}", url)
    val parser = parse(url)
    assertTrue(parser.isRequestToBundledWebServer())
    assertTrue(parser.isRequestFromPreviewEditor())
    assertEquals(SwWebServerRequestType.SPECIFICATION_FILE, parser.recognizeRequestType())
    assertEquals(SwPreviewType.REDOC, parser.recognizePreviewType())
    assertEquals(id, parser.recognizeSpecificationId())
  }

  @Test
  fun `resource paths, request types and malformed keys are read from the address`() {
    // The built address holds the placeholder text libraryResource, which is swapped here for a
    // real path.
    val library = parse(buildStaticResourceAccessUrl(SwPreviewType.SWAGGER_UI).replace("libraryResource", "swagger-ui/index.css"))
    assertEquals(SwWebServerRequestType.LIBRARY_RESOURCE, library.recognizeRequestType())
    assertEquals("swagger-ui/index.css", library.recognizeResourcePath())
    assertEquals(SwWebServerRequestType.ERROR_SCRIPT, parse(buildErrorScriptAccessUrl(SwPreviewType.ASYNCAPI)).recognizeRequestType())
    assertEquals(SwWebServerRequestType.ERROR_PAGE_TEMPLATE, parse(buildErrorHtmlPageAccessUrl(SwPreviewType.ASYNCAPI)).recognizeRequestType())

    // Foreign host, unknown path and a key that is not a UUID.
    val other = parse("http://example.test/api/pets?specificationKey=not-a-uuid", host = "example.test")
    assertNull(other.recognizeRequestType())
    assertFalse(other.isRequestToBundledWebServer())
    assertNull(other.recognizeSpecificationId())
  }
}
