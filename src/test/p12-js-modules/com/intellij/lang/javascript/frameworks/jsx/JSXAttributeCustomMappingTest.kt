/*
 * getMappedAttribute gives the JSX name for pasted HTML attribute names, also for upper-case input
 * like CLASS. It returns null for names without a mapping and for null.
 */
package com.intellij.lang.javascript.frameworks.jsx

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class JSXAttributeCustomMappingTest {
  @Test
  fun `pasted HTML attributes get their JSX names, others stay`() {
    assertEquals("className", getMappedAttribute("CLASS"))
    assertEquals("htmlFor", getMappedAttribute("for"))
    assertEquals("dangerouslySetInnerHTML", getMappedAttribute("innerHTML"))
    assertNull(getMappedAttribute("id"))
    assertNull(getMappedAttribute(null))
  }
}
