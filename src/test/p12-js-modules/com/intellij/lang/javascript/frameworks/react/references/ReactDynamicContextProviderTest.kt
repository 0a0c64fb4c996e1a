/*
 * Checks where getOffset starts a path reference: past the 12-character %PUBLIC_URL% placeholder,
 * but only when the placeholder begins at the given offset.
 */
package com.intellij.lang.javascript.frameworks.react.references

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ReactDynamicContextProviderTest {
  @Test
  fun `path references skip the public url placeholder only where it starts`() {
    val provider = ReactDynamicContextProvider()
    assertEquals(12, provider.getOffset(null, 0, "%PUBLIC_URL%/favicon.ico"))
    // Starting inside the quote, 1 + 12 = 13.
    assertEquals(13, provider.getOffset(null, 1, "\"%PUBLIC_URL%/favicon.ico\""))
    assertEquals(0, provider.getOffset(null, 0, "/%PUBLIC_URL%/favicon.ico"))
    // With null text, the offset is returned unchanged.
    assertEquals(3, provider.getOffset(null, 3, null))
  }
}
