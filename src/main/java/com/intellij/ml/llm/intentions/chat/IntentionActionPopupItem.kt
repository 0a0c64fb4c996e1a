/*
 * Adapts an IDE intention action into a popup list entry: its label is the action's text, and
 * clicking it invokes the action with the captured project, editor and file.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

private class IntentionActionPopupItem(
  isSeparatorAbove: Boolean,
  isSelectable: Boolean,
  isBeta: Boolean,
  private val action: IntentionAction,
  private val project: Project,
  private val editor: Editor?,
  private val file: PsiFile?
) : PopupItem(isSeparatorAbove, isSelectable, action.text, isBeta, {
  action.invoke(project, editor, file)
})
