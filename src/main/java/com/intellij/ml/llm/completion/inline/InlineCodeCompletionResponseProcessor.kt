/*
 * Contract for reading the next completion item from a character stream, where first marks the
 * stream's first item.
 */
package com.intellij.ml.llm.completion.inline

import kotlinx.coroutines.CoroutineScope

interface InlineCodeCompletionResponseProcessor {
  suspend fun getCompletionItem(
    responseChars: CharSuspendingIterator,
    chScope: CoroutineScope,
    first: Boolean,
  ): CompletionItem?
}
