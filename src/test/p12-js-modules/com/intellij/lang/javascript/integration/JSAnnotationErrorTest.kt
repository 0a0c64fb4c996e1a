/*
 * Builds JSAnnotationError objects that differ only in their category and checks the severity that
 * the interface's own getSeverity derives from it.
 */
package com.intellij.lang.javascript.integration

import com.intellij.lang.annotation.HighlightSeverity
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class JSAnnotationErrorTest {
  private fun error(category: String?) = object : JSAnnotationError {
    override fun getLine() = 0
    override fun getColumn() = 0
    override fun getAbsoluteFilePath(): String? = null
    override fun getDescription() = "message"
    override fun getCategory() = category
  }

  @Test
  fun `service error categories map to severities`() {
    assertEquals(HighlightSeverity.ERROR, error(JSAnnotationError.ERROR_CATEGORY).severity)
    assertEquals(HighlightSeverity.WARNING, error(JSAnnotationError.WARNING_CATEGORY).severity)
    assertEquals(HighlightSeverity.WEAK_WARNING, error(JSAnnotationError.SUGGESTION_CATEGORY).severity)
    assertEquals(HighlightSeverity.INFORMATION, error(JSAnnotationError.INFO_CATEGORY).severity)
    // The hide category maps to INFORMATION, the same as info.
    assertEquals(HighlightSeverity.INFORMATION, error(JSAnnotationError.HIDE_CATEGORY).severity)
    // An unknown or misspelt category falls back to ERROR, and so does a null one.
    assertEquals(HighlightSeverity.ERROR, error("eror").severity)
    assertEquals(HighlightSeverity.ERROR, error(null).severity)
  }
}
