/*
 * Checks the Go documentation support taken from LLMDocumentationSupportBean.
 * buildDocFromSuggestion cuts the run of line comments out of an AI answer, and
 * containsCompleteDoc reports whether a code line follows them. The host is started before each
 * test.
 */
package com.intellij.ml.llm.go

import com.goide.GoLanguage
import com.intellij.ml.llm.core.LLMDocumentationSupportBean
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class GoLLMDocumentationSupportTest {
  @BeforeEach
  fun start(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}
  }

  /**
   * A getter, so the support is looked up again on each access, after the host has started.
   */
  private val support get() = LLMDocumentationSupportBean.forLanguage(GoLanguage.INSTANCE)

  @Test
  fun `the line comments are cut out of the answer, blank lines between them dropped`() {
    // The preamble and the blank line are dropped, the second comment keeps its leading spaces,
    // and the run ends at the func line. The comment after the code is therefore left out.
    assertEquals("// Add adds two numbers.\n  // It returns the sum.",
                 support.buildDocFromSuggestion("Here it is:\n// Add adds two numbers.\n\n  // It returns the sum.\nfunc Add() {}\n// trailing"))
  }

  @Test
  fun `a doc is complete only once a code line follows its comments`() {
    assertTrue(support.containsCompleteDoc("// Add adds.\nfunc Add() {}"))
    // Only a comment and blank lines follow the preamble, with no code line, so the doc is not
    // complete.
    assertFalse(support.containsCompleteDoc("Sure.\n// Add adds.\n\n"))
  }
}
