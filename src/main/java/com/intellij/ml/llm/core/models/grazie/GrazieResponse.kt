package com.intellij.ml.llm.core.models.grazie

import com.intellij.ml.llm.core.models.requestResponse.LLMBaseResponse

/**
 * The AI service's answer, its streamed pieces joined.
 */
class GrazieResponse(override val text: String) : LLMBaseResponse
