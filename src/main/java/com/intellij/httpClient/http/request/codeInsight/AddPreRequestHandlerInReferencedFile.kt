/*
 * Quick fix that appends the same `request.variables.set` call the inline fix uses to the
 * JavaScript file named as the request's pre-request handler. Availability and the edit both find
 * the file through handlerFile, so the fix is offered only when the path resolves to a JavaScript
 * file.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil

/**
 * Sets the unresolved variable at the end of the JavaScript file that the request's pre-request
 * handler names (`< script.js`).
 */
internal class AddPreRequestHandlerInReferencedFile(element: PsiElement, private val variable: String)
  : LocalQuickFixAndIntentionActionOnPsiElement(element) {
  override fun isAvailable(project: Project, file: PsiFile, startElement: PsiElement, endElement: PsiElement): Boolean =
    handlerFile(startElement) != null

  override fun invoke(project: Project, file: PsiFile, editor: Editor?, startElement: PsiElement, endElement: PsiElement) {
    val handlerFile = handlerFile(startElement) ?: return
    val document = PsiDocumentManager.getInstance(project).getDocument(handlerFile) ?: return
    // A newline goes first only when the file has text that does not end in one, so the call
    // starts on its own line.
    val separator = if (document.textLength == 0 || document.text.endsWith("\n")) "" else "\n"
    document.insertString(document.textLength, separator + setVariableCall(variable) + "\n")
    PsiDocumentManager.getInstance(project).commitDocument(document)
  }

  /**
   * Resolves the last reference of the handler's file path; an inline handler, no handler, or a
   * target that is not JavaScript gives null.
   */
  private fun handlerFile(element: PsiElement): JSFile? =
    PsiTreeUtil.getParentOfType(element, HttpRequest::class.java, false)
      ?.preRequestHandler?.filePath?.references?.lastOrNull()?.resolve() as? JSFile

  override fun getText(): String = familyName

  override fun getFamilyName(): String =
    RestClientBundle.message("http.client.unresolved.variable.add.pre.request.handler.in.file.quickfix.text", variable)
}
