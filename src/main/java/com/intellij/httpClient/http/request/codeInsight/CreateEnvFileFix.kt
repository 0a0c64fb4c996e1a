/*
 * Quick fix that runs the `HTTPClientNewEnvironmentFile` action with a customized data context, so
 * the user can create an environment file that contains the variable given by `name`. The context
 * supplies that name as the default variable name. It also supplies a listener that stores the
 * chosen environment as the selected one for the current file. Without an editor the fix does
 * nothing.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpClientDataKeys
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.CustomizedDataContext
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ValueKey
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

internal class CreateEnvFileFix(element: PsiElement,
                                private val name: String
) : LocalQuickFixAndIntentionActionOnPsiElement(element) {
  override fun invoke(project: Project, file: PsiFile, editor: Editor?, startElement: PsiElement, endElement: PsiElement) {
    editor ?: return
    // For unmatched keys `orNull` returns null, so lookup falls back to the editor component's
    // data context.
    val context = CustomizedDataContext.create(DataManager.getInstance().getDataContext(editor.component)) { dataId ->
      ValueKey.match(dataId)
        .ifEq(HttpClientDataKeys.ENV_NAME_CHOSEN_LISTENER).thenGet {
          { env: String? ->
            HttpClientSelectedEnvironments.getInstance(file.project)[file.virtualFile] = env
          }
        }
        .ifEq(HttpClientDataKeys.ENV_VARIABLE_DEFAULT_NAME).thenGet { name }
        .orNull()
    }
    val action = ActionManager.getInstance().getAction("HTTPClientNewEnvironmentFile")
    // No input event and no presentation are passed; the action gets only the customized context
    // and the intention-menu place.
    ActionUtil.invokeAction(action, context, ActionPlaces.INTENTION_MENU, null, null)
  }

  override fun getText(): String = familyName
  @Suppress("UsePropertyAccessSyntax")
  override fun getFamilyName(): String = RestClientBundle.message("http.client.unresolved.variable.create.env.with.var.quickfix.text", name)
  /**
   * The fix only dispatches an action and does not edit PSI itself, so no write action is needed.
   */
  override fun startInWriteAction(): Boolean = false
}
