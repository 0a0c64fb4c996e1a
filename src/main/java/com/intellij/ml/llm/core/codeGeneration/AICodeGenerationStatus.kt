/*
 * Outcome states for a code generation run, including in progress.
 */
package com.intellij.ml.llm.core.codeGeneration

enum class AICodeGenerationStatus {
  CODE_GENERATED,
  NO_CODE_GENERATED,
  INTERRUPTED,
  PROGRESS,
  FAILED
}
