/*
 * Offers an editor intention in HTTP request files that puts each parameter of a query string or
 * form-urlencoded body on its own line. isAvailable finds the enclosing parameter list and offers
 * the action only when two neighbouring parameters share a line, or when a query still starts on
 * the URL's line. It also sets the shown text by list kind. invoke inserts line breaks into the
 * document from the last parameter backwards, commits the document, then reformats the list
 * through a smart pointer.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.psi.HttpFormUrlencodedBody
import com.intellij.httpClient.http.request.psi.HttpParametersList
import com.intellij.httpClient.http.request.psi.HttpQuery
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.siblings

class HttpRequestPutParametersOnSeparateLinesIntention: PsiElementBaseIntentionAction() {

    override fun getFamilyName(): String {
        return RestClientBundle.message("http.client.code.style.put.parameters.separate.line.intention.family.name")
    }

    override fun isAvailable(project: Project, editor: Editor?, element: PsiElement): Boolean {
        if (element.containingFile !is HttpRequestPsiFile) return false
        // Passing false lets the element itself count when it is already the parameter list.
        val parameters = PsiTreeUtil.getParentOfType(element, HttpParametersList::class.java, false) ?: return false
        if (!hasParametersOnTheSameLine(parameters)) return false
        if (parameters is HttpQuery) {
            text = RestClientBundle.message("http.client.code.style.put.query.parameters.separate.line.intention.text")
        } else if (parameters is HttpFormUrlencodedBody) {
            text = RestClientBundle.message("http.client.code.style.put.form.urlencoded.parameters.separate.line.intention.text")
        }
        return true
    }

    private fun hasParametersOnTheSameLine(parameters: HttpParametersList): Boolean {
        // A pair counts as sharing a line when no whitespace sibling between them holds a line
        // break; for `a=1&b=2` there is no whitespace at all, so all() on the empty sequence is
        // true.
        val parametersOnSameLine = parameters.parameters
            .zipWithNext()
            .any { (prev, current) ->
                prev.siblings(forward = true, withSelf = false)
                    .takeWhile { it != current }
                    .filterIsInstance<PsiWhiteSpace>()
                    .all { !it.text.contains('\n') && !it.text.contains('\r') }
            }
        return parametersOnSameLine
                || parameters is HttpQuery && firstOnLineWithUrl(parameters)
    }

    private fun firstOnLineWithUrl(query: HttpQuery): Boolean {
        // This is true when the whitespace directly before the query has no line break, and also
        // when no whitespace precedes it.
        return query.siblings(forward = false, withSelf = false)
            .takeWhile { it is PsiWhiteSpace }
            .all { !it.text.contains('\n') && !it.text.contains('\r') }
    }

    override fun invoke(project: Project, editor: Editor?, element: PsiElement) {
        val document = editor?.document ?: return
        val parameters = PsiTreeUtil.getParentOfType(element, HttpParametersList::class.java, false) ?: return

        // The pointer keeps track of the list across the commit below, which reparses the edited
        // text.
        val pointer = SmartPointerManager.createPointer(parameters)
        // Walk from the last parameter so that inserting text keeps earlier offsets valid
        parameters.parameters.withIndex().reversed().forEach { (index, queryParam) ->
            if (index != 0 && !queryParam.previousIsLineBreak()
                || index == 0 && (parameters is HttpQuery && firstOnLineWithUrl(parameters))
            ) {
                document.insertString(queryParam.textOffset, "\n ")
            }
        }
        // The commit makes the PSI match the inserted text before the reformat runs on it.
        PsiDocumentManager.getInstance(project).commitDocument(document)
        pointer.element?.let {
            val codeStyleManager = CodeStyleManager.getInstance(project)
            codeStyleManager.reformat(it)
        }
    }

    private fun PsiElement.previousIsLineBreak(): Boolean {
        // This checks only '\n', while the availability checks also look for '\r'.
        return siblings(forward = false, withSelf = false)
            .takeWhile { it is PsiWhiteSpace }
            .any { it.text.contains('\n') }
    }

}
