/*
 * Offers to switch the file's selected environment when another environment defines the unresolved
 * variable. selectEnvFixIfApplicable picks the environment while it builds the fix, and
 * SelectEnvFix only stores that name as the file's selection.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * A fix selecting the first other environment (closest environment files first) that declares
 * [variable]; null when none does.
 */
internal fun selectEnvFixIfApplicable(element: PsiElement, variable: String): LocalQuickFix? {
  val file = element.containingFile
  // A file with no virtual file has no selection to change, so no fix is offered.
  val virtualFile = file.virtualFile ?: return null
  val selected = HttpClientSelectedEnvironments.getInstance(file.project)[virtualFile]
  // The currently selected environment is skipped because choosing it again would change nothing;
  // the first match in provider order wins.
  val env = HttpClientEnvironmentsProvider.provideEnvironments(file).asList()
              .firstOrNull { it.name != selected && variable in it.variables } ?: return null
  return SelectEnvFix(element, env.name, variable)
}

private class SelectEnvFix(element: PsiElement, private val env: String, private val variable: String)
  : LocalQuickFixAndIntentionActionOnPsiElement(element) {
  override fun invoke(project: Project, file: PsiFile, editor: Editor?, startElement: PsiElement, endElement: PsiElement) {
    val virtualFile = file.virtualFile ?: return
    HttpClientSelectedEnvironments.getInstance(project)[virtualFile] = env
  }

  override fun getText(): String = familyName

  override fun getFamilyName(): String = RestClientBundle.message("http.client.unresolved.variable.select.env.quickfix.text", env, variable)

  /**
   * Returns false so the platform does not wrap the selection change in a write action.
   */
  override fun startInWriteAction(): Boolean = false
}
