package com.intellij.ml.llm.cpp

import com.intellij.ml.llm.core.LLMDocumentationSupport
import com.intellij.openapi.extensions.ExtensionPointName
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class CLionLLMDocumentationSupportTest {
  @Test
  fun `the doxygen block of the answer is the doc, closed where the answer stops inside it`(@TempDir folder: Path) {
    // The host is started only so the extension point lists its registered extensions.
    Launcher.run(arrayOf(folder.toString())) {}
    val support = ExtensionPointName<LLMDocumentationSupport>("com.intellij.ml.llm.documentationSupport").extensionList
      .filterIsInstance<CLionLLMDocumentationSupport>().single()

    val answer = "Here it is:\n/**\n * Adds two numbers.\n */\nint add(int a, int b);"
    assertEquals("/**\n * Adds two numbers.\n */", support.buildDocFromSuggestion(answer))
    assertTrue(support.containsCompleteDoc(answer))
    assertEquals("/**\n * Adds two*/", support.buildDocFromSuggestion("/**\n * Adds two"))
    assertFalse(support.containsCompleteDoc("/**\n * Adds two"))
    assertEquals("write doxygen", support.docFormatInstruction)
  }
}
