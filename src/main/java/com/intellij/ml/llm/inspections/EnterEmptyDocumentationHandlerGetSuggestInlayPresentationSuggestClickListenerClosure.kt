/*
 * Handles a click on the suggestion when the editor has a project. If the assistant is not active,
 * it opens the assistant tool window; otherwise it runs the documentation-writing intention with
 * the stored file and quick fix.
 */
package com.intellij.ml.llm.inspections

import com.intellij.ml.llm.core.chat.AIAssistantToolWindowFactory
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.ml.llm.intentions.editor.WriteDocumentationIntention
import com.intellij.ml.llm.intentions.editor.WriteDocumentationQuickFix
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import java.awt.Point
import java.awt.event.MouseEvent

internal class EnterEmptyDocumentationHandlerGetSuggestInlayPresentationSuggestClickListenerClosure(
  private val editor: Editor,
  private val file: PsiFile,
  private val quickfix: WriteDocumentationQuickFix) : (MouseEvent, Point) -> Boolean {
  override fun invoke(event: MouseEvent, point: Point): Boolean {
    editor.project?.let {
      if (!AIAssistantUIUtil.isAssistantActive(editor.project)) {
        AIAssistantToolWindowFactory.activateToolWindow(it)
      }
      else {
        WriteDocumentationIntention().invoke(it, editor, file, quickfix)
      }
    }
    // Returns true even when the editor has no project and nothing ran.
    return true
  }
}
