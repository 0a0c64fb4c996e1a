/*
 * Intercepts Enter in an editor embedded in the endpoints side panel. When the caret sits on a
 * range highlighter, the panel runs that highlighter's action and Enter's usual handling stops;
 * otherwise Enter proceeds normally.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegateAdapter
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiFile

class HttpClientTabEnterHandlerDelegate : EnterHandlerDelegateAdapter() {
  override fun preprocessEnter(file: PsiFile,
                               editor: Editor,
                               caretOffset: Ref<Int>,
                               caretAdvance: Ref<Int>,
                               dataContext: DataContext,
                               originalHandler: EditorActionHandler?
  ): EnterHandlerDelegate.Result {
    // Continues when there is no panel or no highlighter at the caret, since a null check result
    // never equals true.
    if (getHttpClientTab(editor)?.hasRangeHighlighterInOffset(caretOffset.get()) != true) {
      return EnterHandlerDelegate.Result.Continue
    }

    // Stops only when the action reports true; false or null falls back to Continue.
    return getHttpClientTab(editor)?.runActionForRangeHighlighterUnderCaret(caretOffset.get())
      ?.takeIf { it }
      ?.let { EnterHandlerDelegate.Result.Stop }
      ?: EnterHandlerDelegate.Result.Continue
  }

  /**
   * Null when the editor is not embedded or its container is another type.
   */
  private fun getHttpClientTab(editor: Editor) =
    EmbeddedHttpClientEditor.getEmbeddedHttpClientEditor(editor)
      ?.container as? HttpClientEndpointsSidePanel
}
