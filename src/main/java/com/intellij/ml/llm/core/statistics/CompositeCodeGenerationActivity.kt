/*
 * Fans one code generation session out to two activity trackers, giving both the same finish state
 * and counters and pairing their per-request trackers.
 */
package com.intellij.ml.llm.core.statistics

class CompositeCodeGenerationActivity(
  val fusActivity: CodeGenerationActivity,
  val llmcActivity: CodeGenerationActivity
) {
  /**
   * Callers increment these counters, and both trackers receive the values they hold when finished
   * runs.
   */
  var specifyCount = 0
  var regenerateCount = 0

  fun finished(state: CodeGenerationFinishState) {
    fusActivity.finished(state, specifyCount, regenerateCount)
    llmcActivity.finished(state, specifyCount, regenerateCount)
  }

  fun requestStarted() = CompositeCodeGenerationRequestActivity(
    fusActivity.requestStarted(),
    llmcActivity.requestStarted()
  )
}
