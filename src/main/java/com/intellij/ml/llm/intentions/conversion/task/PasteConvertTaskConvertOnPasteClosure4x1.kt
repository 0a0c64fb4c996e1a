package com.intellij.ml.llm.intentions.conversion.task

import kotlinx.coroutines.CoroutineScope

// Runs the paste conversion of the given task again.
internal class PasteConvertTaskConvertOnPasteClosure4x1(
  private val task: PasteConvertTask
) : suspend (CoroutineScope) -> Unit {
  /**
   * Used as a retry action; it starts a complete new conversion.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    task.convertOnPaste()
  }
}
