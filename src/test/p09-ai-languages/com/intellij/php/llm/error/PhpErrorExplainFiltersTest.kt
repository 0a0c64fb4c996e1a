/*
 * Tests the PHP error-explain filters that the AI plug-in registers. Each test picks one filter
 * from the provider's extension list, feeds it a console text line by line, and compares the
 * ranges it collects with ranges found by searching the same text. The PHPUnit and Composer cases
 * also check the second stage. There, a postprocessor from the filter or from the runtime-text
 * provider widens a range over a document or strips markers from text. Each test opens a fresh
 * project on its own temporary folder, because filters are created per project.
 */
package com.intellij.php.llm.error

import com.intellij.ml.llm.runtimeErrorExplanation.RuntimeTextPostprocessorProvider
import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilter
import com.intellij.ml.llm.runtimeErrorExplanation.filters.ExceptionRange
import com.intellij.ml.llm.runtimeErrorExplanation.filters.LLMExplainFilterProvider
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.project.Project
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class PhpErrorExplainFiltersTest {
  /**
   * Starts the host on the folder and returns its project; the launch callback does nothing.
   */
  private fun openProject(folder: Path): Project = Launcher.run(arrayOf(folder.toString())) {}.project!!

  /** Feeds the console text line by line, as the console does, and returns the ranges found. */
  private fun ranges(filter: ErrorExplainFilter, console: String): List<ExceptionRange> {
    // The offset is raised before each call, so the filter gets the offset just past the line's
    // break: 3 after "ok\n".
    var offset = 0
    // A console ending in a break splits into an empty last piece, which dropLast(1) removes; a
    // last line without a break is never fed.
    for (line in console.split("\n").dropLast(1)) {
      offset += line.length + 1
      filter.applyFilter(line + "\n", offset)
    }
    return filter.results
  }

  /**
   * Creates every filter of the extension point for the project and keeps the one of type T;
   * single() fails the test if none or several match.
   */
  private inline fun <reified T> registeredFilter(project: Project): ErrorExplainFilter =
    LLMExplainFilterProvider().extensionPointName.extensionList.map { it.createErrorExplainFilter(project) }.filterIsInstance<T>().single() as ErrorExplainFilter

  /** The range of the console's line that starts with [prefix], its line break included. */
  private fun lineRange(console: String, prefix: String): ExceptionRange {
    // The first occurrence of the prefix is taken, so each prefix must occur once in the console.
    val start = console.indexOf(prefix)
    return ExceptionRange(start, console.indexOf('\n', start))
  }

  @Test
  fun `a PHP error naming its file and line is one line, other warnings are not errors`(@TempDir folder: Path) {
    val filter = registeredFilter<PhpErrorExplainFilter>(openProject(folder))
    // Only the middle line names a file and a line; the disk warning shares the "Warning:" head
    // but names neither.
    val console = "ok\nWarning: Undefined variable \$x in /app/a.php on line 3\nWarning: disk almost full\n"
    assertEquals(listOf(lineRange(console, "Warning: Undefined")), ranges(filter, console))
  }

  @Test
  fun `a PHPUnit failure runs to its first file link and stretches over the following link lines`(@TempDir folder: Path) {
    val filter = registeredFilter<PhpTestFailExplainFilter>(openProject(folder))
    val console = "1) FooTest::testBar\nFailed asserting that false is true.\n\n/app/tests/FooTest.php:12\n/app/vendor/phpunit/src/TextUI/Command.php:40\n" +
                  "\nPHP Fatal error:  Uncaught RuntimeException: boom in /app/a.php:3\n"
    // The filter's range starts at the message, not at the numbered name line. It ends at the
    // break after the first link "/app/tests/FooTest.php:12", leaving the vendor link to the
    // postprocessor.
    val failure = ExceptionRange(console.indexOf("Failed"), console.indexOf("\n/app/vendor"))
    // The fatal error is a second range, ending at the console's final break, console.length - 1.
    assertEquals(listOf(failure, ExceptionRange(console.indexOf("PHP Fatal"), console.length - 1)), ranges(filter, console))

    val document = EditorFactory.getInstance().createDocument(console)
    // Over the whole document, the postprocessor extends the end over the vendor link and stops at
    // the break before the blank line.
    assertEquals(ExceptionRange(failure.startOffset, console.indexOf("\n\nPHP Fatal")), filter.getPostprocessor().postprocess(document, failure))
    // A last console line that is no link stays out of the range.
    val last = console.substringBefore("\n/app/vendor") + "\nFAILURES!"
    // Both texts are identical up to that break, so here the end stays exactly where the filter
    // put it.
    assertEquals(ExceptionRange(failure.startOffset, last.indexOf("\nFAILURES!")), filter.getPostprocessor().postprocess(EditorFactory.getInstance().createDocument(last), failure))
  }

  @Test
  fun `only error entries of a Symfony log are errors`(@TempDir folder: Path) {
    val filter = registeredFilter<PhpConsoleLogExplainFilter>(openProject(folder))
    val console = "[2024-05-01T10:00:00+00:00] request.INFO: Matched route \"home\".\n" +
                  "[2024-05-01T10:00:01+00:00] request.CRITICAL: Uncaught PHP Exception RuntimeException: \"boom\" at /app/src/Home.php line 12\n"
    assertEquals(listOf(lineRange(console, "[2024-05-01T10:00:01")), ranges(filter, console))
  }

  @Test
  fun `consecutive marked Composer lines begin one error and the markers are stripped from the explained text`(@TempDir folder: Path) {
    val project = openProject(folder)
    val filter = registeredFilter<PhpComposerErrorExplainFilter>(project)
    // The first line starts with U+2004, the marked ones with U+2007; "plain" has no marker and
    // ends the run.
    val console = "\u2004install\n\u2007Your requirements could not be resolved.\n\u2007  Problem 1\nplain\n\u2007Problem 2\n"
    // The marked run gives one range covering only its first line; "Problem 2" starts a new one
    // after the unmarked line, and the U+2004 line gives none.
    assertEquals(listOf(lineRange(console, "\u2007Your"), lineRange(console, "\u2007Problem 2")), ranges(filter, console))

    // The postprocessor is chosen by the text itself and removes only the marker, keeping the two
    // spaces.
    val postprocessor = RuntimeTextPostprocessorProvider.getRuntimeTextPostprocessor(project, "\u2007  Problem 1", null)!!
    assertEquals("  Problem 1", postprocessor.postprocess("\u2007  Problem 1"))
    assertNull(RuntimeTextPostprocessorProvider.getRuntimeTextPostprocessor(project, "Problem 1", null))
  }
}
