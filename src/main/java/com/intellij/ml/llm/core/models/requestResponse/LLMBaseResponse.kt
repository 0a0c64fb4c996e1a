package com.intellij.ml.llm.core.models.requestResponse

/**
 * The whole answer of a request that was not streamed to a consumer.
 */
interface LLMBaseResponse {
  val text: String
}
