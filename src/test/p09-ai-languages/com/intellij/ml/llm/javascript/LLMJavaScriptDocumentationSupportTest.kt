package com.intellij.ml.llm.javascript

import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.ml.llm.core.LLMDocumentationSupportBean
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** Job 19: JSDoc comments for JavaScript, through the documentation support registered for the language. */
class LLMJavaScriptDocumentationSupportTest {
  @Test
  fun `the JSDoc block of the answer is the doc, and an answer that stops at its start gives the empty JSDoc`(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}
    val support = assertInstanceOf(LLMJavaScriptDocumentationSupport::class.java, LLMDocumentationSupportBean.forLanguage(JavascriptLanguage.INSTANCE))
    assertEquals("/**\n * Adds two numbers.\n */", support.buildDocFromSuggestion("Sure:\n/**\n * Adds two numbers.\n */\nfunction add(a, b) {}"))
    assertEquals("/**\n*\n*/", support.buildDocFromSuggestion("/**"))
    assertEquals("write JSDoc", support.docFormatInstruction)
  }
}
