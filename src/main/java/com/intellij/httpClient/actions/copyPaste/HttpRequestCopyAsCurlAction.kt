/*
 * Hands the work to the HttpRequestCopyAsCurlBaseAction service: update and actionPerformed both
 * find the PSI element at the caret, and the service decides availability and does the copying.
 */
package com.intellij.httpClient.actions.copyPaste

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.DumbAware
import com.intellij.psi.PsiElement

/**
 * "Copy as cURL": the request at the caret of a .http editor, as a curl command line.
 */
class HttpRequestCopyAsCurlAction : AnAction(), DumbAware {
  /**
   * update reads PSI, so it runs on a background thread instead of the UI thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val project = e.project
    val editor = e.getData(CommonDataKeys.EDITOR)
    val element = elementAtCaret(e)
    // Without a project, editor or element at the caret the action is hidden, not only disabled.
    e.presentation.isEnabledAndVisible = project != null && editor != null && element != null &&
                                         HttpRequestCopyAsCurlBaseAction.getInstance().isAvailable(project, editor, element)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val editor = e.getData(CommonDataKeys.EDITOR) ?: return
    val element = elementAtCaret(e) ?: return
    HttpRequestCopyAsCurlBaseAction.getInstance().invokeAction(project, editor, element)
  }

  private fun elementAtCaret(e: AnActionEvent): PsiElement? {
    val editor = e.getData(CommonDataKeys.EDITOR) ?: return null
    val file = e.getData(CommonDataKeys.PSI_FILE) ?: return null
    // findElementAt returns null when the caret sits at the very end of the file, past the last
    // element.
    return file.findElementAt(editor.caretModel.offset)
  }
}
