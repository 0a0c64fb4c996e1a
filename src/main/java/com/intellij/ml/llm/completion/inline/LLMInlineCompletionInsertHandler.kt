/*
 * Extends the default inline completion insertion so that, after the default steps, the provider
 * of an inserted gray-text element is notified. Only an insertion of exactly one
 * LLMInlineCompletionGrayTextElement triggers this, and a null provider skips it.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.codeInsight.inline.completion.DefaultInlineCompletionInsertHandler
import com.intellij.codeInsight.inline.completion.InlineCompletionInsertEnvironment
import com.intellij.codeInsight.inline.completion.elements.InlineCompletionElement

/* Notifies the provider of an inserted LLM element after insertion */
internal class LLMInlineCompletionInsertHandler : DefaultInlineCompletionInsertHandler() {
  override fun afterInsertion(environment: InlineCompletionInsertEnvironment, elements: List<InlineCompletionElement>) {
    super.afterInsertion(environment, elements)
    (elements.singleOrNull() as? LLMInlineCompletionGrayTextElement)?.let { it.provider?.onInserted(environment, it) }
  }
}
