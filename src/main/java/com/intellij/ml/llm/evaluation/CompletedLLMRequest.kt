/*
 * Holds one LLM suggestion and a flag marking it valid or invalid.
 */
package com.intellij.ml.llm.evaluation

data class CompletedLLMRequest(val suggestion: String, val isValid: Boolean)
