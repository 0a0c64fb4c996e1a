/*
 * Feeds Dojo comment lines one at a time into a DojoCommentBuilder and compares the JSDoc text it
 * renders.
 */
package com.intellij.lang.javascript.documentation

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** A Dojo-style comment is turned into JSDoc text, line by line. */
class DojoCommentBuilderTest {
  @Test
  fun `summary, typed parameters and example become JSDoc`() {
    // The first-line check tolerates leading spaces before summary:.
    assertTrue(DojoCommentBuilder.isDojoCommentFirstLine("  summary:"))
    val builder = DojoCommentBuilder()
    // a: Number becomes a typed param tag, the blank line begins a @description, and the bar
    // before add(1, 2) is dropped while its following space is kept.
    for (line in listOf("summary: Adds two numbers", "a: Number", "b: the second one", "", "- a note", "example:", "| add(1, 2)")) {
      builder.append(line)
    }
    assertEquals("Adds two numbers\n@param a {Number}\n@param b the second one\n@description \n- a note\n@example\n add(1, 2)\n",
                 builder.toString())
  }
}
