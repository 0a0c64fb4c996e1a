/*
 * Runs once streaming has finished and tells the snippet inlay that the request is complete.
 */
package com.intellij.ml.llm.core.chat.interactions.inplace

import com.intellij.ml.llm.core.chat.ui.editor.AIInplaceGeneratedCodeSnippet
import com.intellij.ml.llm.core.chat.ui.inlays.AIEditorDecoratedPane
import com.intellij.openapi.editor.ComponentInlayRenderer
import com.intellij.openapi.editor.Inlay
import kotlinx.coroutines.CoroutineScope

internal class AICodeSnippetInlayCodeGenerationInteractionHandleAIMessageClosure3(
  private val snippetInlay: Inlay<ComponentInlayRenderer<AIEditorDecoratedPane<AIInplaceGeneratedCodeSnippet>>>,
  private val interaction: AICodeSnippetInlayCodeGenerationInteraction,
) : suspend (CoroutineScope) -> Unit {
  /**
   * The scope argument is unused. handleAIMessage runs this through withContext on EDT after
   * collection ends.
   */
  override suspend fun invoke(p1: CoroutineScope) {
    snippetInlay.codeSnippet.onRequestComplete(interaction.project)
  }
}
