package com.intellij.httpClient.http.request.notification

import host.Registry
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HttpClientWhatsNewContentServiceTest {
  // The what's-new sample is written from the registered content provider, with the files
  // its requests use beside it.
  @Test
  fun `the whats-new sample and its files are written from the registered provider`() {
    Registry.ensureLoaded()
    val file = HttpClientWhatsNewContentService.getInstance().getWhatsNewFile()!!
    val text = String(file.contentsToByteArray())
    assertTrue(text.startsWith("## New in HTTP Client\n\n## "), text)
    assertTrue(text.contains("### Import in pre-request and response handler scripts"), text)
    assertNotNull(file.parent.findChild("my-utils.js"))
    assertNotNull(file.parent.findChild("http-client.env.json"))
  }
}
