/*
 * Checks how a response is turned into text for display, and how user marks on MIME types are
 * kept. The first test wraps a hand-built Apache response and compares its status, header block
 * and footer strings. The second test starts with a failed, empty response. It then marks, partly
 * unmarks and fully unmarks a custom MIME type in the shared registry, reading the mark back after
 * each step.
 */
package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import org.apache.http.HttpVersion
import org.apache.http.entity.ContentType
import org.apache.http.entity.StringEntity
import org.apache.http.message.BasicHttpResponse
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RestClientResponseTest {
  // A response is shown with its status line, headers and a footer with code, time and size.
  @Test
  fun `response presentation`() {
    val apacheResponse = BasicHttpResponse(HttpVersion.HTTP_1_1, 404, "Not Found")
    apacheResponse.addHeader("Content-Type", "application/json")
    apacheResponse.addHeader("X-Id", "1")
    apacheResponse.entity = StringEntity("{}", ContentType.APPLICATION_JSON)
    // The body is passed in separately from the Apache entity, and the presentation takes the
    // content type from the headers.
    val response = RestClientResponseImpl.createFromBody(apacheResponse, CommonClientResponseBody.Text("{}"))
    // Set by hand so that the footer's time is fixed at 12 ms.
    response.executionTime = 12

    assertEquals("404", response.statusPresentation)
    // The header block is the status line, then each header on its own line in the order added,
    // with a trailing newline.
    assertEquals("HTTP/1.1 404 Not Found\nContent-Type: application/json\nX-Id: 1\n", response.presentationHeader)
    // The length comes from the two-byte body `{}`, shown both as `2 bytes` and as `2 B`.
    assertEquals("Response code: 404 (Not Found); Time: 12ms (12 ms); Content length: 2 bytes (2 B)", response.presentationFooter)
    assertEquals("application/json", response.contentType.mimeType)
  }

  @Test
  fun `failed requests and user marks of mime types`() {
    val failed = RestClientResponseImpl.createEmptyResponse("Connection refused")
    assertEquals("Error", failed.statusPresentation)
    // A failed request has no real status, so the footer shows `Int.MAX_VALUE` as the code with
    // the error text in place of the reason.
    assertTrue(failed.presentationFooter.startsWith("Response code: ${Int.MAX_VALUE} (Connection refused)"))

    val registry = HttpClientUserMimeTypeRegistry.instance
    assertNull(HttpClientUsersMimeTypes.usersMimeTypeMark("application/x-custom"))
    // The type is marked in mixed case and looked up in lower case, so lookups ignore case.
    registry.markAs("Application/X-Custom", HttpClientUserMimeTypeRegistry.MimeTypeMark.JSON)
    assertTrue(HttpClientUsersMimeTypes.isJson(HttpClientUsersMimeTypes.usersMimeTypeMark("application/x-custom")))
    // Unmarking only removes a matching mark; the JSON mark stays after an XML unmark, and it
    // still counts as bounded text.
    registry.unmarkIf("application/x-custom", HttpClientUserMimeTypeRegistry.MimeTypeMark.XML)
    assertTrue(HttpClientUsersMimeTypes.isBoundedText(HttpClientUsersMimeTypes.usersMimeTypeMark("application/x-custom")))
    registry.unmarkIf("application/x-custom", HttpClientUserMimeTypeRegistry.MimeTypeMark.JSON)
    assertNull(HttpClientUsersMimeTypes.usersMimeTypeMark("application/x-custom"))
    // predefined types are never the user's to mark
    assertFalse(HttpClientUserMimeTypeRegistry.isPredefinedMimeType("application/x-custom"))
    // `application/json` is predefined, so it has no user mark.
    assertNull(HttpClientUsersMimeTypes.usersMimeTypeMark("application/json"))
  }
}
