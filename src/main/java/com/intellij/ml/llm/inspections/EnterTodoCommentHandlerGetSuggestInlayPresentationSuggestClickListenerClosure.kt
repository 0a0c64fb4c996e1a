/*
 * Click handler for the suggestion inlay that runs the captured completion intention for the
 * captured editor and comment.
 */
package com.intellij.ml.llm.inspections

import com.intellij.ml.llm.intentions.internal.editor.CodeCompletionUnderCommentIntention
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiComment
import java.awt.Point
import java.awt.event.MouseEvent

internal class EnterTodoCommentHandlerGetSuggestInlayPresentationSuggestClickListenerClosure(
  private val editor: Editor,
  private val intention: CodeCompletionUnderCommentIntention,
  private val comment: PsiComment
) : (MouseEvent, Point) -> Boolean {

  override fun invoke(event: MouseEvent, point: Point): Boolean {
    // Without a project the intention is skipped, but true is still returned, the same result as
    // after a run.
    val editorProject = editor.project ?: return true
    intention.invoke(editorProject, editor, comment)
    return true
  }
}
