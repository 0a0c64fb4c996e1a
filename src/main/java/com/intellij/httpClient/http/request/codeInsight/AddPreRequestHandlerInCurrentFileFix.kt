package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil

/**
 * Sets the unresolved variable in an inline pre-request handler of the request that uses it: a new
 * `< {% %}` script above the request, or the end of the request's inline script.
 */
internal class AddPreRequestHandlerInCurrentFileFix(element: PsiElement, private val variable: String)
  : LocalQuickFixAndIntentionActionOnPsiElement(element) {
  override fun isAvailable(project: Project, file: PsiFile, startElement: PsiElement, endElement: PsiElement): Boolean {
    val request = PsiTreeUtil.getParentOfType(startElement, HttpRequest::class.java, false) ?: return false
    // A handler given as a file path is the other fix's.
    return request.preRequestHandler.let { it == null || it.scriptBody != null }
  }

  override fun invoke(project: Project, file: PsiFile, editor: Editor?, startElement: PsiElement, endElement: PsiElement) {
    val request = PsiTreeUtil.getParentOfType(startElement, HttpRequest::class.java, false) ?: return
    val document = PsiDocumentManager.getInstance(project).getDocument(file) ?: return
    val call = setVariableCall(variable)
    val scriptBody = request.preRequestHandler?.scriptBody
    if (scriptBody != null) {
      document.insertString(scriptBody.textRange.endOffset, "\n    $call\n")
    }
    else {
      document.insertString(request.textRange.startOffset, "< {%\n    $call\n%}\n")
    }
    PsiDocumentManager.getInstance(project).commitDocument(document)
  }

  override fun getText(): String = familyName

  override fun getFamilyName(): String = RestClientBundle.message("http.client.unresolved.variable.add.pre.request.handler.quickfix.text", variable)
}

/** The handler script call that sets a request variable. */
internal fun setVariableCall(variable: String): String = "request.variables.set(\"$variable\", \"value\");"
