/*
 * The possible outcomes of an operation, including a missing-authentication case.
 */
package com.intellij.ml.llm.core.statistics

enum class FinishState {
  SUCCEED,
  ERROR,
  CANCEL,
  NOT_AUTHENTICATED
}
