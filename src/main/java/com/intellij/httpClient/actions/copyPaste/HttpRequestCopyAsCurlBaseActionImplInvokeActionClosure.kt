/*
 * List popup over the matched environments; each row shows the environment and how many of the
 * request's variables it gives a value, e.g. "dev (2/3)" when two of three are matched. Choosing a
 * row launches the copy in the HTTP client's coroutine scope and closes the popup.
 */
package com.intellij.httpClient.actions.copyPaste

import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.psi.PsiFile
import kotlinx.coroutines.launch
import org.jetbrains.annotations.Nls

/**
 * The popup listing the environments to copy the request with, best matching first; the chosen
 * one is copied off the UI thread.
 */
internal class HttpRequestCopyAsCurlBaseActionImplInvokeActionClosure(
  matchedEnvironments: List<MatchedEnvironment>,
  private val requestVariables: Set<String>,
  private val project: Project,
  private val action: HttpRequestCopyAsCurlBaseActionImpl,
  private val requestBlock: HttpRequestBlock,
  private val editor: Editor,
  private val containingFile: PsiFile,
  @Nls title: String,
) : BaseListPopupStep<MatchedEnvironment>(title, matchedEnvironments) {
  /**
   * The environment part comes from its toString: the environment's name, or "No environment".
   */
  override fun getTextFor(value: MatchedEnvironment): String = "${value.environment} (${value.matchedVariables}/${requestVariables.size})"

  override fun onChosen(selectedValue: MatchedEnvironment, finalChoice: Boolean): PopupStep<*>? {
    HttpClientCoroutinesService.getInstance(project).scope().launch(
      block = HttpRequestCopyAsCurlBaseActionImplInvokeActionOnChosenClosure1x1x1(action, requestBlock, editor, selectedValue, project, containingFile))
    // FINAL_CHOICE closes the popup without opening a sub-step; the copy goes on in the launched
    // coroutine.
    return FINAL_CHOICE
  }
}
