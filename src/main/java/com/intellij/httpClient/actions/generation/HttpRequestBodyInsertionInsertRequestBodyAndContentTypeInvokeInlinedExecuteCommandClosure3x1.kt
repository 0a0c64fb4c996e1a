/*
 * A Runnable that inserts the text from jsonBodyText at a fixed offset in the editor's document
 * and then commits the document. The commit lets the caret move that follows read the new request
 * body from the PSI. HttpRequestBodyInsertion runs it as a command inside a write action.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.microservices.oas.OasSchema
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiDocumentManager

internal class HttpRequestBodyInsertionInsertRequestBodyAndContentTypeInvokeInlinedExecuteCommandClosure3x1(private val editor: Editor,
                                                                                                 private val offset: Int,
                                                                                                 private val insertion: HttpRequestBodyInsertion,
                                                                                                 private val schema: OasSchema?) : Runnable {

  override fun run() {
    editor.document.insertString(offset, insertion.jsonBodyText(schema))
    PsiDocumentManager.getInstance(insertion.myProject).commitDocument(editor.document)
  }
}
