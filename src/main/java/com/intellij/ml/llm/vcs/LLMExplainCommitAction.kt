package com.intellij.ml.llm.vcs

import com.intellij.ml.llm.LLMBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.wm.ToolWindow
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls

/**
 * Switches to the EDT because Swing dialogs must be shown on the UI thread; the dialog is titled
 * with the assistant's name.
 */
internal suspend fun showErrorDialog(project: Project, message: @Nls String) = withContext(Dispatchers.EDT) {
  Messages.showErrorDialog(project, message, LLMBundle.message("name.assistant"))
}

/**
 * Suspends until the window finishes activating. The continuation is resumed from the activation
 * callback.
 */
internal suspend fun ToolWindow.awaitActivation(): Unit = suspendCancellableCoroutine { continuation ->
  activate {
    continuation.resume(Unit)
  }
}
