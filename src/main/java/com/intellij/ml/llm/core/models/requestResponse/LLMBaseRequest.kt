package com.intellij.ml.llm.core.models.requestResponse

/**
 * A request to the model with its [body]; [send] waits for the answer, [sendSync] blocks the calling thread.
 */
abstract class LLMBaseRequest<T : Any>(val body: T) {
  abstract fun sendSync(): LLMBaseResponse?

  abstract suspend fun send(): LLMBaseResponse?
}
