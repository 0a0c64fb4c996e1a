package com.intellij.ml.llm.core.grazieAPI

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector

// Runs the block once initialization is reported, then cancels the collecting scope
internal class RunAfterInitializationCollector(
  private val block: suspend () -> Unit,
  private val scope: CoroutineScope
) : FlowCollector<Boolean> {
  /**
   * False values are ignored; the first true runs the block, and cancelling the scope afterwards
   * ends collection so the block runs once.
   */
  override suspend fun emit(value: Boolean) {
    if (value) {
      block()
      scope.cancel()
    }
  }
}
