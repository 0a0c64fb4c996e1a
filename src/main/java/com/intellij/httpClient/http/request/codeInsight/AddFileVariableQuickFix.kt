/*
 * Quick fix that puts a placeholder declaration of the missing variable at the start of the file's
 * document, then commits it so the PSI sees the new text.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager

/** Declares the unresolved variable as a file variable (`@name = value`) at the top of the file. */
internal class AddFileVariableQuickFix(private val variable: String) : LocalQuickFix {
  override fun getFamilyName(): String = RestClientBundle.message("http.client.unresolved.variable.add.file.variable.quickfix.text", variable)

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    val document = PsiDocumentManager.getInstance(project).getDocument(descriptor.psiElement.containingFile) ?: return
    // For `host`, this inserts `@host = value` and a blank line at offset 0, above any existing
    // content.
    document.insertString(0, "@$variable = value\n\n")
    PsiDocumentManager.getInstance(project).commitDocument(document)
  }
}
