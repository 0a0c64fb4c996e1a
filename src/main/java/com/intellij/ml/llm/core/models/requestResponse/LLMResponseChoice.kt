package com.intellij.ml.llm.core.models.requestResponse

/**
 * One streamed piece of an answer.
 */
class LLMResponseChoice(val text: String)
