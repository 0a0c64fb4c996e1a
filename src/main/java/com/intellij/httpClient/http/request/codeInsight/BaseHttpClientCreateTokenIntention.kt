/*
 * Offers an editor intention on an `auth.token` dynamic variable in an HTTP request file, which
 * runs an authentication flow for the variable's single string argument. `isAvailable` checks the
 * file type, a non-empty selected environment, the enclosing variable's name and its argument,
 * then defers to the subclass's `isAvailableInner`. `invoke` extracts the argument again, resolves
 * the default environment and launches the flow in a project coroutine scope. When the flow
 * finishes, the result is shown as an editor hint and in the auth tool window. Subclasses supply
 * the availability rule and the `refresh` flag passed to the flow.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.authentication.showAuthToolWindow
import com.intellij.httpClient.http.request.authentication.showHintAboutAuthFlowResult
import com.intellij.httpClient.http.request.authentication.startAuthFlow
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.environment.auth.HttpAuthAwareEnvironment
import com.intellij.httpClient.http.request.psi.HttpDynamicVariable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch

/**
 * Allows acquiring an authentication token for an `auth.token` dynamic variable
 */
sealed class BaseHttpClientCreateTokenIntention : BaseElementAtCaretIntentionAction() {
  override fun getText() = familyName
  /**
   * Receives the raw string value of the single argument, not the PSI element.
   */
  protected abstract fun isAvailableInner(file: PsiFile, auhtId: String): Boolean
  /**
   * Forwarded unchanged to `startAuthFlow` on each invocation.
   */
  protected abstract val refresh: Boolean

  override fun isAvailable(project: Project, editor: Editor, element: PsiElement): Boolean {
    if (element.containingFile !is HttpRequestPsiFile) return false
    val currentEnvName = HttpClientSelectedEnvironments.getInstance(project).get(element.containingFile.virtualFile)
    // A null or empty selected environment name hides the intention before any PSI is inspected.
    if (currentEnvName.isNullOrEmpty()) return false

    // Strict lookup: only ancestors of the caret element are searched, not the element itself.
    val dynamicVar = PsiTreeUtil.getParentOfType(element, HttpDynamicVariable::class.java, true)
                     ?: return false

    if (dynamicVar.name != "auth.token") return false

    // The argument list must hold exactly one argument whose value is a string parameter; with
    // zero or two arguments `singleOrNull` yields null and the intention is hidden.
    val argValue = dynamicVar.dynamicVariableExpr?.dynamicVariableArgs?.dynamicVariableArgList?.singleOrNull()?.value as? HttpClientDynamicVariableValue.ParameterValue.Str ?: return false
    return isAvailableInner(element.containingFile, argValue.value)
  }

  override fun invoke(project: Project, editor: Editor, element: PsiElement) {
    val dynamicVar = PsiTreeUtil.getParentOfType(element, HttpDynamicVariable::class.java, true)
                     ?: return
    // Same extraction as in `isAvailable`; if the PSI no longer matches, invoke returns without
    // doing anything.
    val authId = dynamicVar.dynamicVariableExpr?.dynamicVariableArgs?.dynamicVariableArgList?.singleOrNull()?.value as? HttpClientDynamicVariableValue.ParameterValue.Str ?: return

    // A default environment that is not auth-aware silently aborts the action.
    val environment: HttpAuthAwareEnvironment = (HttpRequestEnvironment.getDefault(project, element.containingFile) as? HttpAuthAwareEnvironment) ?: return

    val coroutineService = HttpClientCoroutinesService.getInstance(project)
    // The flow runs asynchronously, so `invoke` returns at once and the result appears later.
    coroutineService.scope(CoroutineName("Acquiring token from intention"))
      .launch {
        // The outcome is shown below as an editor hint and in the auth tool window.
        val (authResult, authLogs) = startAuthFlow(project, environment, authId.value, refresh)
        showHintAboutAuthFlowResult(editor, authResult)
        showAuthToolWindow(project, authId.value, authResult, authLogs)
      }
  }
  /**
   * `invoke` only launches a coroutine and edits no PSI, so it runs outside a write action.
   */
  override fun startInWriteAction() = false
}
