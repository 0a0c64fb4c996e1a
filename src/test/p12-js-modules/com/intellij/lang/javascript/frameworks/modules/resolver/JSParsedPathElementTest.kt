/*
 * Checks how JSParsedPathElement.parseReferenceText cuts a module reference into elements, each
 * holding a start offset, an end offset and its text, and when percent escapes are decoded.
 */
package com.intellij.lang.javascript.frameworks.modules.resolver

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class JSParsedPathElementTest {
  @Test
  fun `a module path splits at slashes with offsets into the written text`() {
    // For "./lib/util", "." spans 0 to 1, "lib" spans 2 to 5 and "util" spans 6 to 10. The end
    // offset is exclusive, and each slash falls between two elements.
    assertEquals(listOf(JSParsedPathElement(0, 1, "."), JSParsedPathElement(2, 5, "lib"), JSParsedPathElement(6, 10, "util")),
                 JSParsedPathElement.parseReferenceText("./lib/util", false).toList())
    // a leading slash is no element, but the offsets still count it; a trailing slash gives an empty last element
    assertEquals(listOf(JSParsedPathElement(1, 4, "src"), JSParsedPathElement(5, 5, "")),
                 JSParsedPathElement.parseReferenceText("/src/", false).toList())
    // An empty reference still gives one empty element at offset 0, not an empty list.
    assertEquals(listOf(JSParsedPathElement(0, 0, "")), JSParsedPathElement.parseReferenceText("", false).toList())
  }

  @Test
  fun `percent escapes are decoded only in url-encoded paths`() {
    assertEquals("my%20file", JSParsedPathElement.parseReferenceText("my%20file", false)[0].text)
    // With true the %20 escape becomes a space; with false the text stays as written.
    assertEquals("my file", JSParsedPathElement.parseReferenceText("my%20file", true)[0].text)
  }
}
