/*
 * Runs a slow multi-line code completion task through a Grazie API client, built from the
 * request's prefix and suffix text. The streamed reply is logged, wrapped in a ResponseBody and
 * returned with no decline reason.
 */
package com.intellij.ml.llm.completion.inline.requests

import com.intellij.ml.llm.completion.inline.CharSuspendingIterator
import com.intellij.ml.llm.completion.inline.Decision
import com.intellij.ml.llm.core.grazieAPI.GrazieApiClientImpl
import ai.grazie.model.task.library.code.CodeMultiLineCompleteTask

internal class CodeBisonRequestExecutor : CompletionRequestExecutorBase() {

  override suspend fun executeRequest(request: CompletionRequest): CompletionResponse {
    // With no client available, the request is declined with EXCEPTION and has no body.
    val client = GrazieApiClientImpl.grazieClient(request.project, useGrazieToken = true, validIde = true) ?: return CompletionResponse(
      Decision.DeclineReason.EXCEPTION, null)

    // Sends at most the last 2000 prefix characters and the first 1000 suffix characters, so a
    // 5000-character prefix contributes only its final 2000.
    val task = CodeMultiLineCompleteTask.slow(
      request.data.context.prefix.toString().takeLast(2000),
      request.data.context.suffix.toString().take(1000)
    )
    return client
      .tasks(true)
      .execute(task)
      .asCharIteratorWithLogging()
      .let { responseFrom(it) }
  }


  private fun responseFrom(iterator: CharSuspendingIterator): CompletionResponse {
    val body = ResponseBody(iterator)
    return CompletionResponse(null, body)
  }
}
