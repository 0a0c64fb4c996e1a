/*
 * An editor intention that joins the parameters of an HTTP request query or form-urlencoded body
 * onto one line. isAvailable finds the nearest enclosing parameter list, declines when the
 * matching wrap setting is WRAP_ALWAYS or when no line break separates adjacent parameters, and
 * sets the action text by list kind. invoke deletes the whitespace between parameters directly in
 * the document, commits it, and then reformats the list through a smart pointer.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.application.options.CodeStyle
import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.psi.HttpFormUrlencodedBody
import com.intellij.httpClient.http.request.psi.HttpParametersList
import com.intellij.httpClient.http.request.psi.HttpQuery
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.siblings
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset

internal class HttpRequestPutParametersOnOneLineIntention : PsiElementBaseIntentionAction() {
  override fun getFamilyName() = RestClientBundle.message("http.client.code.style.put.parameters.one.line.intention.family.name")

  override fun isAvailable(project: Project, editor: Editor?, element: PsiElement): Boolean {
    if (element.containingFile !is HttpRequestPsiFile)
      return false

    val parameters = PsiTreeUtil.getParentOfType(element, HttpParametersList::class.java, false) ?: return false

    val settings = element.containingFile.getSettings()
    // Queries are governed by the call-parameter wrap setting and form bodies by the
    // method-parameter one, so the offer is withheld when the relevant setting forces wrapping.
    if (parameters is HttpQuery && settings.CALL_PARAMETERS_WRAP == CommonCodeStyleSettings.WRAP_ALWAYS)
      return false
    if (parameters is HttpFormUrlencodedBody && settings.METHOD_PARAMETERS_WRAP == CommonCodeStyleSettings.WRAP_ALWAYS)
      return false

    if (!hasParametersOnDifferentLines(parameters))
      return false

    when {
      parameters is HttpQuery ->
        text = RestClientBundle.message("http.client.code.style.put.query.parameters.one.line.intention.text")
      parameters is HttpFormUrlencodedBody ->
        text = RestClientBundle.message("http.client.code.style.put.form.urlencoded.parameters.one.line.intention.text")
    }
    return true
  }

  /**
   * For each adjacent pair, this scans the siblings after the earlier parameter up to the later
   * one and is true if any whitespace holds a line break; a list with fewer than two parameters
   * has no pairs and gives false.
   */
  private fun hasParametersOnDifferentLines(parameters: HttpParametersList) =
    parameters.parameters.zipWithNext().any { (prev, current) ->
      prev.siblings(forward = true, withSelf = false)
        .takeWhile { it != current }
        .filterIsInstance<PsiWhiteSpace>()
        .any { it.text.contains('\n') || it.text.contains('\r') }
    }

  override fun invoke(project: Project, editor: Editor?, element: PsiElement) {
    val document = editor?.document ?: return
    val parameters = PsiTreeUtil.getParentOfType(element, HttpParametersList::class.java, false) ?: return
    val pointer = SmartPointerManager.createPointer(parameters)

    // Pairs are walked from the last parameter backwards, and siblings are scanned backwards too,
    // so each deletion happens to the right of all offsets still to be used.
    for ((current, prev) in parameters.parameters.reversed().zipWithNext()) {
      current.siblings(forward = false, withSelf = false)
        .takeWhile { it != prev }
        .filterIsInstance<PsiWhiteSpace>()
        .forEach { document.deleteString(it.startOffset, it.endOffset) }
    }
    // The commit resyncs the PSI with the edited text, which can invalidate the original list
    // element, so the reformat goes through the pointer and is skipped if it no longer resolves.
    PsiDocumentManager.getInstance(project).commitDocument(document)
    pointer.element?.apply {
      CodeStyleManager.getInstance(project).reformat(this)
    }
  }

  private fun PsiFile.getSettings() = CodeStyle.getSettings(this).getCommonSettings(HttpRequestLanguage)
}
