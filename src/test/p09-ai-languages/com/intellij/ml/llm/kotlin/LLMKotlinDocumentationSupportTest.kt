/*
 * Checks how the Kotlin documentation support cuts a KDoc block out of an answer and decides
 * whether text holds a complete one. The host is started before each test, because the support is
 * looked up through it.
 */
package com.intellij.ml.llm.kotlin

import com.intellij.ml.llm.core.LLMDocumentationSupportBean
import host.Launcher
import org.jetbrains.kotlin.idea.KotlinLanguage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class LLMKotlinDocumentationSupportTest {
  @BeforeEach
  fun start(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}
  }

  /**
   * This is a getter, so the support is looked up on each use, after start has run.
   */
  private val support get() = LLMDocumentationSupportBean.forLanguage(KotlinLanguage.INSTANCE)

  @Test
  fun `the KDoc block is cut out of the answer and closed when the answer breaks off`() {
    assertEquals("/**\n * Adds two numbers.\n */", support.buildDocFromSuggestion("Here it is:\n/**\n * Adds two numbers.\n */\nfun add() {}"))
    assertEquals("/**\n * Adds*/", support.buildDocFromSuggestion("/**\n * Adds"))
    assertEquals("", support.buildDocFromSuggestion("no comment"))
  }

  @Test
  fun `a doc is complete only when its end follows its start`() {
    assertTrue(support.containsCompleteDoc("x /** Adds. */"))
    assertFalse(support.containsCompleteDoc("*/ then /** Adds."))
    assertFalse(support.containsCompleteDoc("/**/"))
  }
}
