/*
 * Restarts documentation streaming for the task by calling generateDocumentationStreaming
 * directly, ignoring the coroutine scope it receives.
 */
package com.intellij.ml.llm.intentions.editor

import kotlinx.coroutines.CoroutineScope

internal class WriteDocumentationTaskShowProcessingInlayProcessingPresentationClosure1x2x1x1x1(private val task: WriteDocumentationTask) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        task.generateDocumentationStreaming()
    }
}
