/*
 * Offers a popup list of environment names and, when one is picked, adds the failing variable's
 * name to that environment through addVariableToEnvironment. A failure of type
 * HttpClientEnvironmentModificationFailedException becomes an error hint in the given editor, and
 * any other failure is rethrown. The project, variable position, file and editor are captured at
 * construction, so the popup acts on the context it was opened from.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.codeInsight.hint.HintManager
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentModificationFailedException
import com.intellij.httpClient.http.request.environment.addVariableToEnvironment
import com.intellij.httpClient.http.request.run.console.HttpRequestErrorFixFilter.AddToExistingEnvConsoleClickAction
import com.intellij.httpClient.http.request.run.console.HttpRequestErrorFixFilter.VariablePosition
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.psi.PsiFile

/** @see AddToExistingEnvConsoleClickAction */
class HttpRequestErrorFixFilterAddToExistingEnvConsoleClickActionExecuteClosure internal constructor(
  allEnvironments: List<String>,
  private val project: Project,
  private val errorInfo: VariablePosition,
  private val psiFile: PsiFile,
  private val editor: Editor,
  title: String,
) : BaseListPopupStep<String>(title, allEnvironments) {
  /**
   * The finalChoice flag is ignored, so any selection applies the change at once.
   */
  override fun onChosen(selectedValue: String, finalChoice: Boolean): PopupStep<*>? {
    // doFinalStep returns the final-step marker so no nested step opens, and the block runs once
    // the popup has finished.
    return doFinalStep {
      addVariableToEnvironment(project, selectedValue, errorInfo.variableName, psiFile, false)
        .onFailure {
          // Only the modification exception has a message meant for the user, so it alone is shown
          // as a hint.
          when (it) {
            is HttpClientEnvironmentModificationFailedException -> HintManager.getInstance().showErrorHint(editor, it.message)
            else -> throw it
          }
        }
    }
  }
}
