/*
 * Fans one request out to two trackers, giving both the same status and the time the first diff
 * was shown.
 */
package com.intellij.ml.llm.core.statistics

import com.intellij.ml.llm.core.codeGeneration.AICodeGenerationStatus

class CompositeCodeGenerationRequestActivity(
  private val fusActivity: CodeGenerationRequestActivity,
  private val llmcActivity: CodeGenerationRequestActivity
) {
  /**
   * Stays 0 if firstDiffShown is not called before finished, and nanoTime readings only mean
   * something as differences.
   */
  private var firstDiffShownTimestamp = 0L

  fun firstDiffShown() {
    firstDiffShownTimestamp = System.nanoTime()
  }

  fun finished(state: AICodeGenerationStatus) {
    fusActivity.finished(state, firstDiffShownTimestamp)
    llmcActivity.finished(state, firstDiffShownTimestamp)
  }
}
