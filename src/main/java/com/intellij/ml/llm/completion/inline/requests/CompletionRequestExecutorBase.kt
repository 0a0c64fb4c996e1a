/*
 * Fixes execute as final so that subclasses supply only executeRequest, which execute calls
 * directly with the same request.
 */
package com.intellij.ml.llm.completion.inline.requests

internal abstract class CompletionRequestExecutorBase : CompletionRequestExecutor {

  final override suspend fun execute(request: CompletionRequest): CompletionResponse? = executeRequest(request)

  protected abstract suspend fun executeRequest(request: CompletionRequest): CompletionResponse?
}
