/*
 * Pairs a code-generation status with optional hint text, which defaults to null.
 */
package com.intellij.ml.llm.core.codeGeneration

import com.intellij.openapi.util.NlsSafe

data class AICodeGenerationResult(val status: AICodeGenerationStatus, @NlsSafe val hint: String? = null)
