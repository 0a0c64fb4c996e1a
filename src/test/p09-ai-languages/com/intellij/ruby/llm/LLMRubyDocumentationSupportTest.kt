/*
 * Tests how the registered Ruby documentation support cuts a doc comment out of a model answer and
 * decides whether the answer already holds a finished one. Before each test, the host is launched
 * and the single LLMRubyDocumentationSupport is taken from the documentation-support extension
 * point.
 */
package com.intellij.ruby.llm

import com.intellij.ml.llm.core.LLMDocumentationSupport
import com.intellij.openapi.extensions.ExtensionPointName
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class LLMRubyDocumentationSupportTest {
  private lateinit var support: LLMDocumentationSupport

  @BeforeEach
  fun start(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}
    support = ExtensionPointName<LLMDocumentationSupport>("com.intellij.ml.llm.documentationSupport").extensionList
      .filterIsInstance<LLMRubyDocumentationSupport>().single()
  }

  @Test
  fun `the leading comment lines of the answer are the doc, finished by the first code line`() {
    // The prose line and the blank line before the comments are dropped, and the second comment
    // line keeps its two leading spaces.
    val answer = "Sure:\n\n# Adds two numbers.\n  # @return [Integer]\ndef add(a, b) = a + b"
    assertEquals("# Adds two numbers.\n  # @return [Integer]", support.buildDocFromSuggestion(answer))
    // The def line following the comments marks the doc as complete.
    assertTrue(support.containsCompleteDoc(answer))
  }

  @Test
  fun `a doc without a following code line is not complete yet`() {
    // Trailing blank lines are not part of the doc, and without a code line after it the doc is
    // incomplete.
    assertEquals("# Adds two numbers.", support.buildDocFromSuggestion("# Adds two numbers.\n\n"))
    assertFalse(support.containsCompleteDoc("# Adds two numbers.\n\n"))
    // An answer that opens with code gives an empty doc.
    assertEquals("", support.buildDocFromSuggestion("def add(a, b) = a + b"))
  }
}
