// Stand-in for the host platform's InlineCompletion: keeps each editor's inline completion handler (the host installs one per editor).
package com.intellij.codeInsight.inline.completion

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import kotlinx.coroutines.CoroutineScope

object InlineCompletion {
  private val KEY = Key.create<InlineCompletionHandler>("inline.completion.handler")

  fun getHandlerOrNull(editor: Editor): InlineCompletionHandler? = editor.getUserData(KEY)

  fun install(editor: Editor, scope: CoroutineScope): InlineCompletionHandler {
    return getHandlerOrNull(editor) ?: InlineCompletionHandler(scope).also { editor.putUserData(KEY, it) }
  }
}
