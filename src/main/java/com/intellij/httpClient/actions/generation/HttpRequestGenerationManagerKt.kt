@file:JvmName("HttpRequestGenerationManagerKt")

package com.intellij.httpClient.actions.generation

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope

// Runs the action in a scope that is cancelled once the editor is disposed.
internal suspend fun withAliveEditor(editor: Editor, action: suspend CoroutineScope.() -> Unit) = coroutineScope {
  // Cancelling the whole scope on disposal also cancels the action below.
  EditorUtil.disposeWithEditor(editor) {
    cancel()
  }
  // Returns only after the action finishes, since coroutineScope waits for its body.
  action()
}
