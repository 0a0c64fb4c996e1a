/*
 * Launches the task's documentation streaming in the project's LLM coroutine scope when called
 * from an editor, ignoring the editor itself.
 */
package com.intellij.ml.llm.intentions.editor

import com.intellij.ml.llm.core.grazieAPI.LLMCoroutineScope
import com.intellij.openapi.editor.Editor
import kotlinx.coroutines.launch

internal class WriteDocumentationTaskGenerateDocumentationStreamingClosure4(private val task: WriteDocumentationTask) : (Editor) -> Unit {
    override fun invoke(editor: Editor) {
        LLMCoroutineScope.getScope(task.project).launch {
            task.generateDocumentationStreaming()
        }
    }
}
