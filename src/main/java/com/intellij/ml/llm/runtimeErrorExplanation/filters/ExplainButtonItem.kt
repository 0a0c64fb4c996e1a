/*
 * Places an inline explain button at one console offset and, on click, sends the chosen error's
 * line span to the AI assistant. The item keeps the filter's shared range list plus an index
 * rather than a copy, so the range is read at click time, after later lines may have closed it.
 * The postprocessor then adjusts that range against the current document.
 */
package com.intellij.ml.llm.runtimeErrorExplanation.filters

import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.execution.filters.Filter
import com.intellij.execution.impl.InlayProvider
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.MLLlmIcons
import com.intellij.ml.llm.core.chat.AIAssistantToolWindowFactory
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.ml.llm.runtimeErrorExplanation.RuntimeErrorExplanationProvider
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorCustomElementRenderer
import java.awt.Cursor

class ExplainButtonItem(
  offset: Int,
  private val errorRanges: List<ExceptionRange>,
  private val runtimeErrorIndex: Int,
  private val postprocessor: ExceptionRangePostprocessor
)
  : Filter.ResultItem(offset, offset, null), InlayProvider {
  private val consoleButtonText = LLMBundle.message("runtimeExplanation.filters.ExplainButtonItem.consoleButtonText")

  override fun createInlayRenderer(editor: Editor): EditorCustomElementRenderer {
    val factory = PresentationFactory(editor)
    val icon = MLLlmIcons.AiAssistantColored
    // The clickable body is the label followed by the assistant icon on a rounded background, with
    // reference styling on hover.
    val basePresentation = factory.referenceOnHover(
      factory.roundWithBackground(
        factory.seq(
          factory.smallText("$consoleButtonText "),
          factory.smallScaledIcon(icon))
      ),
      clickListener = { _, _ ->
        val project = editor.project
        val document = editor.document
        val errorRange = postprocessor.postprocess(document, errorRanges[runtimeErrorIndex])
        if (project != null) {
          // An inactive assistant is only opened; the user must click again to get the
          // explanation.
          if (!AIAssistantUIUtil.isAssistantActive(project)) {
            AIAssistantToolWindowFactory.activateAction(project)
          }
          else {
            // An open range (null end) reaches the document's last character, so with 500
            // characters the end line is that of offset 499.
            RuntimeErrorExplanationProvider.run(project,
                                                editor.document.getLineNumber(errorRange.startOffset),
                                                document.getLineNumber(errorRange.endOffset ?: (editor.document.textLength - 1)),
                                                editor = editor)
          }
        }
      })
    val presentation = factory.withCursorOnHover(basePresentation,
                                                 Cursor.getPredefinedCursor(
        Cursor.HAND_CURSOR))
    return PresentationRenderer(presentation)
  }

}
