/*
 * Lets the inline completion framework strip the first character of LLM gray text elements by
 * delegating to the element's own truncateFirstSymbol.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElement
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElementManipulator

class LLMInlineCompletionGrayTextElementManipulator : InlineCompletionElementManipulator {
  override fun isApplicable(element: InlineCompletionElement): Boolean = element is LLMInlineCompletionGrayTextElement
  /**
   * The cast throws for any element that isApplicable rejects.
   */
  override fun truncateFirstSymbol(element: InlineCompletionElement): InlineCompletionElement? {
    return (element as LLMInlineCompletionGrayTextElement).truncateFirstSymbol()
  }
}
