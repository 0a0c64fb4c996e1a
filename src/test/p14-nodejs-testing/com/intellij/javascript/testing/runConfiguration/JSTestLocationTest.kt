package com.intellij.javascript.testing.runConfiguration

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class JSTestLocationTest {
  @Test
  fun `a failed test's location hint gives its file and names`() {
    // dots inside the path and names are escaped, as the reporter writes them
    val location = JSTestLocation.fromTestLocationUrl("test:///app/math\\.test\\.js.math.adds 1\\.5", null)
    assertEquals("/app/math.test.js", location.localTestFilePath)
    assertEquals(listOf("math", "adds 1.5"), location.testNames)
    assertEquals("test:///app/math\\.test\\.js.math.adds 1\\.5", location.toLocationUrl())
    assertEquals("test://math.adds 1\\.5", location.toLocationUrlWithoutFilePath())
    // The suite protocol is kept when the file path is dropped.
    assertEquals("suite://math", JSTestLocation.fromTestLocationUrl("suite:///app/a\\.js.math", null).toLocationUrlWithoutFilePath())
  }

  @Test
  fun `other protocols and relative paths are refused`() {
    assertThrows(IllegalStateException::class.java) { JSTestLocation.fromTestLocationUrl("file:///app/a\\.js.math", null) }
    assertThrows(IllegalStateException::class.java) { JSTestLocation.fromTestLocationUrl("test://app/a\\.js.math", null) }
    // A string without a protocol fails with IllegalArgumentException, unlike the two
    // IllegalStateException cases above.
    assertThrows(IllegalArgumentException::class.java) { JSTestLocation.fromTestLocationUrl("no protocol", null) }
  }
}
