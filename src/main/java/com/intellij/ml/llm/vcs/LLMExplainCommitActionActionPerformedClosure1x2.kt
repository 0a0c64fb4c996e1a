/*
 * Wraps the tool window's awaitActivation call in a suspend block run on a coroutine scope.
 */
package com.intellij.ml.llm.vcs

import com.intellij.openapi.wm.ToolWindow
import kotlinx.coroutines.CoroutineScope

internal fun LLMExplainCommitActionActionPerformedClosure1x2(toolWindow: ToolWindow): suspend CoroutineScope.() -> Unit = {
  toolWindow.awaitActivation()
}
