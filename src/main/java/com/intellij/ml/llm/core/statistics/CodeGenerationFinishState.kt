/*
 * Outcomes a code generation session reports through CODE_GENERATION_FINISH_STATE.
 */
package com.intellij.ml.llm.core.statistics

enum class CodeGenerationFinishState {
  NOT_AVAILABLE,
  ERROR,
  CLOSED,
  ACCEPTED,
}
