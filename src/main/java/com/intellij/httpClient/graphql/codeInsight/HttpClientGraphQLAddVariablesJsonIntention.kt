/*
 * Offers an intention on GRAPHQL requests in HTTP request files that appends a JSON variables
 * object after the request's messages. isAvailable climbs from the caret element to the enclosing
 * request and accepts two body shapes. One is messages that include an input file and do not end
 * in a body. The other is a single body whose variable-filled text has no JSON part yet. invoke
 * repeats the lookup and inserts the object at the end of the message group.
 */
package com.intellij.httpClient.graphql.codeInsight

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.codeInsight.template.impl.TextExpression
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.executor.graphql.request.findJsonPartInGraphQLText
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpInputFile
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.icons.AllIcons
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.endOffset
import javax.swing.Icon

class HttpClientGraphQLAddVariablesJsonIntention : PsiElementBaseIntentionAction(), Iconable {
  override fun getFamilyName(): String {
    return RestClientBundle.message("http.client.graphql.add.json.variables.intention.text")
  }

  override fun getText(): String {
    return familyName
  }

  override fun isAvailable(project: Project, editor: Editor?, element: PsiElement): Boolean {
    // The strict lookup skips the element itself, so only an enclosing request counts.
    val request = PsiTreeUtil.getParentOfType(element, HttpRequest::class.java, true) ?: return false
    if (request.getHttpMethod() != "GRAPHQL") return false

    val messagesGroup = request.getRequestBody() as? HttpRequestMessagesGroup ?: return false
    val messages = messagesGroup.requestMessageList
    // When some message is an input file and the last message is not a body, a JSON object can be
    // appended without inspecting the file.
    if (messages.isNotEmpty() && messages.any { it is HttpInputFile } && messages.last() !is HttpMessageBody) {
      return true
    }

    // Any other group must hold exactly one message and it must be a body; empty or multi-message
    // groups yield false.
    val body = messages.singleOrNull() as? HttpMessageBody ?: return false

    val substitutor = HttpRequestVariableSubstitutor.getDefault(project, element.containingFile)
    // Variables are filled in first, so the JSON search runs on substituted text rather than on
    // raw placeholders.
    val query = HttpRequestPsiConverter.fillVariables(body.contentRange.substring(body.text), substitutor, project, null)
    return findJsonPartInGraphQLText(query) == null
  }

  override fun invoke(project: Project, editor: Editor?, element: PsiElement) {
    val request = PsiTreeUtil.getParentOfType(element, HttpRequest::class.java, true) ?: return
    val messagesGroup = request.requestBody as? HttpRequestMessagesGroup ?: return

    val document = element.containingFile.viewProvider.document ?: return
    // Without an editor, the placeholder object is written straight into the document with no
    // editable fields.
    if (editor == null) {
      document.insertString(messagesGroup.endOffset, "\n\n{\n  \"varName\": \"varValue\"\n}")
      return
    }

    // Committing syncs PSI with the document so the group's end offset used below is current.
    PsiDocumentManager.getInstance(project).commitDocument(document)

    val template = TemplateImpl("", "")
    template.string = "\n\n{\n  \"\$VAR_NAME\$\": \"\$VAR_VALUE\$\"\n}"
    // Both fields default to their names, and the last argument makes the template stop at each
    // one.
    template.addVariable("VAR_NAME", TextExpression("varName"), null, true)
    template.addVariable("VAR_VALUE", TextExpression("varValue"), null, true)
    editor.caretModel.moveToOffset(messagesGroup.endOffset)
    TemplateManager.getInstance(project).startTemplate(editor, template)
  }

  override fun getIcon(@Iconable.IconFlags flags: Int): Icon {
    return AllIcons.FileTypes.Json
  }
}
