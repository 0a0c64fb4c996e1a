/*
 * Collects each streamed batch of code parts and turns it into one code block, which then replaces
 * the text shown in the snippet inlay.
 */
package com.intellij.ml.llm.core.chat.interactions.inplace

import com.intellij.ml.llm.core.chat.parts.CodePart
import com.intellij.ml.llm.core.chat.ui.editor.AIInplaceGeneratedCodeSnippet
import com.intellij.ml.llm.core.chat.ui.inlays.AIEditorDecoratedPane
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.ComponentInlayRenderer
import com.intellij.openapi.editor.Inlay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class AICodeSnippetInlayCodeGenerationInteractionHandleAIMessageClosure2(
  private val snippetInlay: Inlay<ComponentInlayRenderer<AIEditorDecoratedPane<AIInplaceGeneratedCodeSnippet>>>,
  private val interaction: AICodeSnippetInlayCodeGenerationInteraction,
) : FlowCollector<List<CodePart.Code>> {
  override suspend fun emit(code: List<CodePart.Code>) {
    withContext(Dispatchers.EDT) {
      // Join all received code parts into one complete snippet
      val codeBuilder = StringBuilder()
      // The parts are joined with newlines, so the parts "a" and "b" become "a\nb".
      code.forEachIndexed { index: Int, part: CodePart.Code ->
        if (index > 0) codeBuilder.append("\n")
        codeBuilder.append(part.text)
      }
      // The language is taken from the first part only. An empty list makes first() throw
      // NoSuchElementException.
      val language = code.first().language
      val text = codeBuilder.toString()
      val completeCode = CodePart.Code(language, text, true)
      // The snippet is updated on EDT because it is a UI component. Each emission overwrites the
      // previous code instead of appending to it.
      snippetInlay.codeSnippet.setCode(completeCode, interaction.project, snippetInlay)
    }
  }
}
