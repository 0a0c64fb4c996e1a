/*
 * Adds a Content-Type header, plus an empty object body for application/json, after a completed
 * last URL segment that maps to exactly one content type. handleInsert checks the enclosing
 * request, writes the text after the last header or at the tail offset, then starts body
 * completion. That completion runs in a coroutine: a read action with committed documents finds
 * the new body, then the caret move and completion run on the EDT.
 */
package com.intellij.httpClient.http.request.microservices

import com.intellij.codeInsight.completion.CodeCompletionHandlerBase
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.constrainedReadAction
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.endOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LastUrlSegmentInsertHandler(
  private val myContentTypes: Collection<String>,
  private val myHasSomethingNext: Boolean,
) : InsertHandler<LookupElement> {
  override fun handleInsert(insertionContext: InsertionContext, item: LookupElement) {
    // Zero or several content types give no insertion, since no single header value can be chosen.
    val singleContentType = myContentTypes
      .singleOrNull() ?: return
    // An existing Content-Type header or body also stops insertion, so a second header or body is
    // never added.
    if (myHasSomethingNext
        || insertionContext.file.fileType != HttpRequestFileType.INSTANCE
        || !shouldInsertBody(insertionContext)) return

    // The text starts with a newline, so at the end of the last header field it becomes a new line
    // below it; with no headers it goes after the completed item.
    insertionContext.document.insertString(findOffsetToInsertHeader(insertionContext),
                                           buildContentTypeAndBody(singleContentType))
    invokeBodyCompletion(insertionContext, singleContentType)
  }
  
  private fun buildContentTypeAndBody(contentType: String) = buildString {
    append("\n")
    append("Content-Type")
    append(": ")
    append(contentType)

    if ("application/json" == contentType) {
      // Leaves a blank, two-space-indented line inside the braces as the caret target.
      append("\n\n{\n  \n}")
    }
  }
  
  private fun invokeBodyCompletion(insertionContext: InsertionContext, contentType: String) {
    if ("application/json" != contentType) return

    // The inserted text may not be in the PSI yet, so the body is looked up later, in a read
    // action that waits for committed documents.
    HttpClientCoroutinesService.getInstance(insertionContext.project).scope().launch {
      // If the body ends at offset E with the inserted "{\n  \n}", then E - 2 falls after the two
      // spaces, before the last newline.
      val bodyOffset = withContext(Dispatchers.Default) {
        constrainedReadAction(ReadConstraint.withDocumentsCommitted(insertionContext.project)) {
          getContainingRequest(insertionContext)
            ?.let { computeRequestBodyOffset(it) }
        }
      } ?: return@launch

      // Moving the caret and opening completion are UI work, so they run on the EDT.
      withContext(Dispatchers.EDT) {
        insertionContext.editor.caretModel.moveToOffset(bodyOffset)
        val handler = CodeCompletionHandlerBase.createHandler(CompletionType.BASIC)
        handler.invokeCompletion(insertionContext.project, insertionContext.editor)
      }
    }
  }

  private fun shouldInsertBody(insertionContext: InsertionContext): Boolean {
    return getContainingRequest(insertionContext)
      ?.let { it.getHeaderField("Content-Type") == null && it.requestBody == null }
      ?: false
  }
  
  private fun findOffsetToInsertHeader(insertionContext: InsertionContext): Int {
    return getContainingRequest(insertionContext)
      ?.headerFieldList
      ?.lastOrNull()
      ?.let { it.endOffset }
      ?: insertionContext.tailOffset
  }
  
  /**
   * Walks up from the leaf at the start offset and returns null when that leaf is not inside a
   * request.
   */
  internal fun getContainingRequest(insertionContext: InsertionContext) =
    insertionContext.file.findElementAt(insertionContext.startOffset)
      ?.let { PsiTreeUtil.getParentOfType(it, HttpRequest::class.java, true) }

  // Offset of the empty line inside the inserted JSON object body
  internal fun computeRequestBodyOffset(httpRequest: HttpRequest) =
    httpRequest.requestBody
      ?.let { it.endOffset - 2 }
}
