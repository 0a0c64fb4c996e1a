/*
 * When invoked with an editor, launches task.convertOnPaste in the project's LLM coroutine scope
 * and keeps the resulting job on the task.
 */
package com.intellij.ml.llm.intentions.conversion.task

import com.intellij.ml.llm.core.grazieAPI.LLMCoroutineScope
import com.intellij.openapi.editor.Editor
import kotlinx.coroutines.launch

internal class PasteConvertTaskCreateAndGetProcessingInlayClosure(
  private val task: PasteConvertTask
) : (Editor) -> Unit {
  override fun invoke(editor: Editor) {
    // A new launch replaces any earlier job held by currentJob.
    task.currentJob = LLMCoroutineScope.getScope(task.project).launch { task.convertOnPaste() }
  }
}
