/*
 * Starts a conversion when invoked with an editor, launching a coroutine in the task project's LLM
 * scope and storing its job on the task.
 */
package com.intellij.ml.llm.intentions.conversion.task

import com.intellij.ml.llm.core.grazieAPI.LLMCoroutineScope
import com.intellij.openapi.editor.Editor
import kotlinx.coroutines.launch

internal class PasteConvertTaskConvertOnPasteClosure4(
  private val task: PasteConvertTask
) : (Editor) -> Unit {
  override fun invoke(editor: Editor) {
    // Overwriting currentJob keeps only the newest launch reachable by the cancel closure.
    task.currentJob = LLMCoroutineScope.getScope(task.project).launch(block = PasteConvertTaskConvertOnPasteClosure4x1(task))
  }
}
