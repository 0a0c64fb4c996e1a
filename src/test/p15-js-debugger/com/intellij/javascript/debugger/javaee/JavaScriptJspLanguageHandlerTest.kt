/*
 * Checks, in a started host, that the template-language handler extension point holds exactly one
 * handler, the JSP one. That handler must treat the JSP and JSPX file types as templates and
 * reject plain text.
 */
package com.intellij.javascript.debugger.javaee

import com.intellij.javascript.debugger.breakpoints.JavaScriptTemplateLanguageHandler
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.fileTypes.StdFileTypes
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class JavaScriptJspLanguageHandlerTest {
  @Test
  fun `the registered handler takes jsp and jspx as templates and nothing else`(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}
    val handlers = JavaScriptTemplateLanguageHandler.EP_NAME.extensionList
    // Comparing the class list fails if any other handler is registered alongside it.
    assertEquals(listOf(JavaScriptJspLanguageHandler::class.java), handlers.map { it.javaClass })
    val handler = handlers.single()
    assertTrue(handler.isTemplateFileType(StdFileTypes.JSP))
    assertTrue(handler.isTemplateFileType(StdFileTypes.JSPX))
    assertFalse(handler.isTemplateFileType(PlainTextFileType.INSTANCE))
  }
}
