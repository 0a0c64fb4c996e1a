/*
 * A plain two-valued result with no neutral option.
 */
package com.intellij.ml.llm.core.statistics

enum class ScoreResult {
  YES, NO
}
