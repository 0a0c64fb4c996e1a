/*
 * Adapts a stored response supplier to the scope-taking function type; the scope argument is
 * ignored and the supplier is simply called.
 */
package com.intellij.ml.llm.completion.inline

import kotlinx.coroutines.CoroutineScope

internal class InlineCodeCompletionProcessBaseProcessResponseResponseCharsClosure1x1(
  private val response: suspend () -> CharSuspendingIterator?,
) : suspend (CoroutineScope) -> CharSuspendingIterator? {
  override suspend fun invoke(scope: CoroutineScope): CharSuspendingIterator? {
    return response()
  }
}
