package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.Editor
import com.intellij.refactoring.suggested.endOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Only these methods are treated as taking a request body.
 */
internal val METHODS_ALLOWING_REQUEST_BODY: Set<String> = setOf("POST", "PUT", "PATCH", "GRAPHQL")

private const val INSERT_BODY_COMMAND_NAME = "Insert.Request.Body"

private const val NEW_LINE = "\n"
private const val EMPTY_LINE = "$NEW_LINE$NEW_LINE"
private const val JSON_INDENT = "  "

internal suspend fun tryMoveCaretInsideRequestBody(httpRequest: HttpRequest, editor: Editor) {
  // Requests with no body leave the caret unmoved.
  val bodyOffset = computeRequestBodyOffset(httpRequest) ?: return
  withContext(Dispatchers.EDT) {
    editor.caretModel.moveToOffset(bodyOffset)
  }
}

fun computeRequestBodyOffset(httpRequest: HttpRequest): Int? {
  val requestBody = httpRequest.requestBody ?: return null
  // Steps two characters back from the body's end, to land inside the body's closing text rather
  // than after it.
  return requestBody.endOffset - 2
}
