/*
 * Declares a completion's steps: build an optional cacheable request, turn a response from a
 * suspending call into an optional item, and handle insertion of the gray-text element.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.codeInsight.inline.completion.InlineCompletionInsertEnvironment

interface InlineCodeCompletionProcess {
  suspend fun calculateRequest(): InlineCodeCompletionProcessBase.CompletionRequestForCaching?

  suspend fun processResponse(response: suspend () -> CharSuspendingIterator?): CompletionItem?

  fun onInserted(environment: InlineCompletionInsertEnvironment, element: LLMInlineCompletionGrayTextElement)
}
