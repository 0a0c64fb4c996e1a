/*
 * Launches task.convertOnPaste in the project's LLM coroutine scope when invoked with an editor,
 * and records the job on the task.
 */
package com.intellij.ml.llm.intentions.conversion.task

import com.intellij.ml.llm.core.grazieAPI.LLMCoroutineScope
import com.intellij.openapi.editor.Editor
import kotlinx.coroutines.launch

internal class PasteConvertTaskConvertOnPasteClosure5(
  private val task: PasteConvertTask,
) : (Editor) -> Unit {
  override fun invoke(editor: Editor) {
    // Keeping the job lets the cancel closure stop this conversion.
    task.currentJob = LLMCoroutineScope.getScope(task.project).launch { task.convertOnPaste() }
  }
}
