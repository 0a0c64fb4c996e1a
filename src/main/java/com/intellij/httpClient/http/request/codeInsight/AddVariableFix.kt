package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.environment.addVariableToEnvironment
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * Adds the unresolved variable to the selected environment, in its public or its private
 * environment file.
 */
internal class AddVariableFix(private val toPrivate: Boolean,
                              private val env: String,
                              private val variable: String,
                              element: PsiElement
) : LocalQuickFixAndIntentionActionOnPsiElement(element) {
  override fun invoke(project: Project, file: PsiFile, editor: Editor?, startElement: PsiElement, endElement: PsiElement) {
    addVariableToEnvironment(project, env, variable, file, toPrivate)
  }

  override fun getText(): String = familyName

  override fun getFamilyName(): String =
    if (toPrivate) RestClientBundle.message("http.client.unresolved.variable.add.to.private.env.quickfix.text", variable, env)
    else RestClientBundle.message("http.client.unresolved.variable.add.to.env.quickfix.text", variable, env)

  /** The environment file is opened and edited in a write command of its own. */
  override fun startInWriteAction(): Boolean = false
}
