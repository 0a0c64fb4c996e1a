/*
 * Checks the console error filters registered for Python, C++ and Ruby, and the JVM postprocessor
 * that trims an exception range. The ranges helper feeds lines to a filter in console order and
 * then reads its results, so each filter keeps state across applyFilter calls. registeredFilter
 * picks a filter by the class of what the provider's factories create. The JVM test passes a
 * document and an open-ended range straight to postprocess.
 */
package com.intellij.ml.llm.runtimeErrorExplanation

import com.intellij.ml.llm.cpp.error.CppConsoleOutputExplainFilter
import com.intellij.ml.llm.java.runtimeErrorExplanation.filters.JvmExceptionPostprocessor
import com.intellij.ml.llm.python.runtimeErrorExplanation.filters.PythonTracebackLLMExplainFilter
import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilter
import com.intellij.ml.llm.runtimeErrorExplanation.filters.ExceptionRange
import com.intellij.ml.llm.runtimeErrorExplanation.filters.LLMExplainFilterProvider
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.project.Project
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class LanguageErrorExplainFiltersTest {
  private fun openProject(folder: Path): Project = Launcher.run(arrayOf(folder.toString())) {}.project!!

  /** Feeds the console text line by line, as the console does, and returns the ranges found. */
  private fun ranges(filter: ErrorExplainFilter, console: String): List<ExceptionRange> {
    // The offset passed with each line is the end of that line, newline included; for "start\n"
    // the first call gets 6.
    var offset = 0
    // Each console string ends with a newline, so split leaves an empty last piece, which dropLast
    // removes.
    for (line in console.split("\n").dropLast(1)) {
      offset += line.length + 1
      filter.applyFilter(line + "\n", offset)
    }
    return filter.results
  }

  /**
   * Creates a filter from every registered factory and keeps the one of type T; single fails if
   * none match or several do.
   */
  private inline fun <reified T> registeredFilter(project: Project): ErrorExplainFilter =
    LLMExplainFilterProvider().extensionPointName.extensionList.map { it.createErrorExplainFilter(project) }.filterIsInstance<T>().single() as ErrorExplainFilter

  @Test
  fun `a Python traceback starts at its exact header line`(@TempDir folder: Path) {
    val filter = registeredFilter<PythonTracebackLLMExplainFilter>(openProject(folder))
    // The second header has text after it, and the expected result has no range for it.
    val console = "start\nTraceback (most recent call last):\n  File \"a.py\", line 1\nZeroDivisionError: division by zero\n" +
                  "Traceback (most recent call last): noise\n"
    // The one range starts at 6, right after "start\n", and has no end.
    assertEquals(listOf(ExceptionRange(6, null)), ranges(filter, console))
  }

  @Test
  fun `a C++ backtrace runs from its first frame to the next blank line`(@TempDir folder: Path) {
    val filter = registeredFilter<CppConsoleOutputExplainFilter>(openProject(folder))
    // "#0" starts at 6. The first range ends at 35, the position of the blank line. "#2" after it
    // opens a second range at 36 with no end.
    val console = "crash\n#0 0x1 in f()\n#1 0x2 in main\n\n#2 later\n"
    assertEquals(listOf(ExceptionRange(6, 35), ExceptionRange(36, null)), ranges(filter, console))
  }

  @Test
  fun `a Ruby error header begins a range and its frame lines don't`(@TempDir folder: Path) {
    val filter = LLMExplainFilterProvider().extensionPointName.extensionList
      .single { it.javaClass.name.endsWith("RubyStackTraceExplainFilterFactory") }.createErrorExplainFilter(openProject(folder))
    // The header line at offset 0 opens the only range, and the tab-indented from frame adds none.
    val console = "app.rb:3:in `divide': divided by 0 (ZeroDivisionError)\n\tfrom app.rb:7:in `<main>'\n"
    assertEquals(listOf(ExceptionRange(0, null)), ranges(filter, console))
  }

  @Test
  fun `a JVM exception range ends at its last stack frame line`() {
    val text = "Exception in thread \"main\" java.lang.IllegalStateException\n\tat A.main(A.java:3)\nProcess finished\n"
    val document = EditorFactory.getInstance().createDocument(text)
    val range = JvmExceptionPostprocessor().postprocess(document, ExceptionRange(0, null))
    // The end is the last character of the frame line, just before its newline.
    assertEquals(ExceptionRange(0, text.indexOf("\nProcess") - 1), range)
    // A plain line that merely begins with the letters of "at" is no stack frame.
    val attempt = text.replace("Process finished", "attempting restart")
    assertEquals(ExceptionRange(0, attempt.indexOf("\nattempting") - 1), JvmExceptionPostprocessor().postprocess(EditorFactory.getInstance().createDocument(attempt), ExceptionRange(0, null)))
  }
}
