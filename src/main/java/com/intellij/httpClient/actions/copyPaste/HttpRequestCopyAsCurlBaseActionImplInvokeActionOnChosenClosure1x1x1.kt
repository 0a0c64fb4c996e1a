/*
 * Runs after an environment is picked from the popup. It builds that environment's variable
 * substitutor inside a read action on the httpClientTasks dispatcher, then copies the request as
 * curl and passes the environment along so the hint can name it.
 */
package com.intellij.httpClient.actions.copyPaste

import com.intellij.httpClient.http.request.httpClientTasks
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class HttpRequestCopyAsCurlBaseActionImplInvokeActionOnChosenClosure1x1x1(
  private val action: HttpRequestCopyAsCurlBaseActionImpl,
  private val requestBlock: HttpRequestBlock,
  private val editor: Editor,
  private val selectedValue: MatchedEnvironment,
  private val project: Project,
  private val containingFile: PsiFile,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // withContext suspends until the substitutor is ready, then resumes in the caller's context.
    // Building the substitutor reads PSI, so it runs inside a read action.
    val substitutor = withContext(Dispatchers.httpClientTasks) {
      readAction {
        selectedValue.environment.getSubstitutor(project, containingFile)
      }
    }
    // This call runs only after withContext has returned.
    action.copyRequestToClipboard(requestBlock, editor, substitutor, selectedValue.environment)
  }
}
