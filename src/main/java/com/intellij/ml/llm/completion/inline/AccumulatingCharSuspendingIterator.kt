/*
 * Records each character that next returns from the wrapped iterator; peek only forwards, so
 * accumulatedText holds exactly the consumed text.
 */
package com.intellij.ml.llm.completion.inline

internal class AccumulatingCharSuspendingIterator(override val delegate: CharSuspendingIterator) : DelegatingCharSuspendingIterator {
  private val accumulated = StringBuilder()

  override suspend fun next(): Char? = delegate.next()?.also { accumulated.append(it) }

  override suspend fun peek(): Char? = delegate.peek()

  val accumulatedText: String get() = accumulated.toString()
}
