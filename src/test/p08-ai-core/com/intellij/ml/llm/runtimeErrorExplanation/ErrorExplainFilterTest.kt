/*
 * Exercises the console filter that spots runtime errors and offers an explain button, and the
 * path that hands an error to the assistant's chat input. Each test opens a project on a temporary
 * folder through the launcher. The first checks that the registered filter provider yields no
 * filters while the licence refuses. The second feeds a sample console line by line through a
 * small subclass that marks exception blocks. The third sends a line range straight to the
 * explanation provider and polls the chat input until a request arrives.
 */
package com.intellij.ml.llm.runtimeErrorExplanation

import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.ml.llm.core.chat.ui.AIAssistantChatInput
import com.intellij.ml.llm.runtimeErrorExplanation.filters.ErrorExplainFilter
import com.intellij.ml.llm.runtimeErrorExplanation.filters.ExceptionRange
import com.intellij.ml.llm.runtimeErrorExplanation.filters.ExplainButtonItem
import com.intellij.ml.llm.runtimeErrorExplanation.filters.LLMExplainFilterProvider
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Point
import java.awt.event.MouseEvent
import java.nio.file.Path
import javax.swing.JPanel

class ErrorExplainFilterTest {
  /**
   * Two exception blocks, each opened by a line starting with 'Exception'. The first is followed
   * directly by the second, and the second is followed by a blank line before 'done'.
   */
  private val console = "run\nException: boom\n  at a\nException: again\n  at b\n\ndone\n"

  /**
   * The lambda passed to the launcher is empty, and !! fails the test if no project came up.
   */
  private fun openProject(folder: Path): Project = Launcher.run(arrayOf(folder.toString())) {}.project!!

  /**
   * Minimal rules for the base filter: a line starting with 'Exception' opens an error and a blank
   * line closes it. entireLength is ignored.
   */
  private class ExceptionFilter : ErrorExplainFilter() {
    override fun isErrorBegin(line: String, entireLength: Int) = line.startsWith("Exception")
    override fun isErrorEnd(line: String, entireLength: Int) = line.isBlank()
  }

  @Test
  fun `the registered console filters stay off while the licence refuses`(@TempDir folder: Path) {
    val project = openProject(folder)
    // Found through the platform's console filter extension point id. single() also asserts that
    // exactly one such provider is registered.
    val provider = ExtensionPointName.create<ConsoleFilterProvider>("com.intellij.consoleFilterProvider")
      .extensionList.filterIsInstance<LLMExplainFilterProvider>().single()
    // Zero default filters means no explain buttons reach any console while the licence check
    // refuses.
    assertEquals(0, provider.getDefaultFilters(project).size)
  }

  @Test
  fun `errors are collected line by line and the button only activates the assistant`(@TempDir folder: Path) {
    val project = openProject(folder)
    val filter = ExceptionFilter()
    var offset = 0
    // lines() ends with an empty string after the final newline, and dropLast(1) keeps it from
    // being fed as an extra blank line. offset advances before each call, so applyFilter gets the
    // offset just past the line's newline, e.g. 4 for 'run' and 20 for 'Exception: boom'. The
    // expected ranges start at 4 and 27, where the two 'Exception' lines begin.
    val buttons = console.lines().dropLast(1).mapNotNull { line ->
      offset += line.length + 1
      // mapNotNull keeps only lines whose result carries items. The cast fails the test if the
      // first item is not an explain button.
      filter.applyFilter(line + "\n", offset)?.resultItems?.first() as ExplainButtonItem?
    }
    assertEquals(2, buttons.size)
    assertEquals(listOf(ExceptionRange(4, 26), ExceptionRange(27, 51)), filter.results)
    // After the closing blank line the filter is back in its idle state, so a later 'Exception'
    // line would open a new block.
    assertEquals(ErrorExplainFilter.State.NO_EXCEPTION, filter.currentState)

    val editor = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument(console), project)
    // The cast to PresentationRenderer exposes the presentation, so the click can be simulated at
    // (1, 1).
    val renderer = buttons.first().createInlayRenderer(editor) as PresentationRenderer
    renderer.presentation.mouseClicked(MouseEvent(JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false), Point(1, 1))
    // The fixed pause gives any asynchronous effect of the click time to happen before the check
    // that no request reached the chat input.
    Thread.sleep(200)
    assertNull(AIAssistantChatInput.getInstance(project).request)
  }

  @Test
  fun `an explained error goes to the chat input`(@TempDir folder: Path) {
    val project = openProject(folder)
    val editor = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument(console), project)
    RuntimeErrorExplanationProvider.run(project, 1, 2, editor)

    val input = AIAssistantChatInput.getInstance(project)
    val deadline = System.currentTimeMillis() + 20000
    // Polls every 10 ms for up to 20 s because the request arrives asynchronously. The chat text
    // is the failure message if it never does.
    while (input.request == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
    assertTrue(input.text.endsWith("```\nException: boom\n  at a\n```"), input.text)
    // The context records the error-message source action for statistics.
    assertEquals(ChatSessionStorage.SourceAction.ERROR_MESSAGE, input.context!!.sourceActionForStatistic)
  }
}
