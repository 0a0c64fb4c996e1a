/*
 * A suspending character source where null from next or peek means there are no more characters.
 */
package com.intellij.ml.llm.completion.inline

interface CharSuspendingIterator {
  suspend fun next(): Char?
  suspend fun peek(): Char?

  object Empty : CharSuspendingIterator {
    override suspend fun next(): Char? = null

    override suspend fun peek(): Char? = null
  }
}
