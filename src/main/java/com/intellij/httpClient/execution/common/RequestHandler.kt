package com.intellij.httpClient.execution.common

/**
 * Sends requests of one kind and returns their responses.
 */
interface RequestHandler<T : CommonClientRequest> {
  fun prepareExecutionEnvironment(request: T, runContext: RunContext) {
  }

  fun execute(request: T, runContext: RunContext): CommonClientResponse

  /**
   * A handler that sends without blocking a thread; [executeSuspend] is called instead of [execute].
   */
  interface Suspending<T : CommonClientRequest> : RequestHandler<T> {
    suspend fun executeSuspend(request: T, runContext: RunContext): CommonClientResponse

    override fun execute(request: T, runContext: RunContext): CommonClientResponse =
      throw UnsupportedOperationException("Suspending handlers are run through executeSuspend")
  }
}
