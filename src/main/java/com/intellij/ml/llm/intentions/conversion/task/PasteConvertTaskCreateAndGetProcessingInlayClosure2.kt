/*
 * Cancels the task's current conversion job; does nothing while currentJob is null.
 */
package com.intellij.ml.llm.intentions.conversion.task

internal class PasteConvertTaskCreateAndGetProcessingInlayClosure2(private val task: PasteConvertTask) : () -> Unit {
  override fun invoke() {
    task.currentJob?.cancel()
  }
}
