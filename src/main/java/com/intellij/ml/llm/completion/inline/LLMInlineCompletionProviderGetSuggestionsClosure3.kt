/*
 * Wraps the provider call in a function that coroutineToIndicator can run, and that function
 * returns a cold Flow. The flow does its work only when collected: it runs
 * getSuggestionsWithReporting and emits one gray-text element, or nothing when no item comes back.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElement
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class LLMInlineCompletionProviderGetSuggestionsClosure3(
  private val provider: LLMInlineCompletionProvider,
  private val context: InlineCodeCompletionContext,
  private val process: InlineCodeCompletionProcess
) : () -> Flow<InlineCompletionElement> {

  override fun invoke(): Flow<InlineCompletionElement> {
    return flow {
      val item = provider.getSuggestionsWithReporting(context, process)

      if (item == null) {
        logger.info("Provider $process canceled completion:\nprompt was not calculated")
      } else {
        // The item's text, finishOffset and renderOneLine are passed through unchanged, and
        // hasNext on the item turns on the ellipsis.
        val element = LLMInlineCompletionGrayTextElement(
          text = item.item.text,
          finishOffset = item.item.finishOffset,
          provider = process,
          renderOneLine = item.item.renderOneLine,
          insertEllipsis = item.item.hasNext
        )
        emit(element)
      }
    }
  }
}
