/*
 * Suspending block that runs task.convertOnPaste directly in the caller's coroutine, leaving
 * currentJob unchanged.
 */
package com.intellij.ml.llm.intentions.conversion.task

import kotlinx.coroutines.CoroutineScope

internal class PasteConvertTaskRunClosure(private val task: PasteConvertTask) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    task.convertOnPaste()
  }
}
