/*
 * Common contract: run one completion request, returning a response or null.
 */
package com.intellij.ml.llm.completion.inline.requests

internal interface CompletionRequestExecutor {
  suspend fun execute(request: CompletionRequest): CompletionResponse?
}
