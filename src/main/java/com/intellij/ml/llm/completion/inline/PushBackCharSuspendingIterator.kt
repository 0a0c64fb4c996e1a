/*
 * Wraps a character iterator so that characters can be pushed back; they are returned before
 * reading resumes from the delegate.
 */
package com.intellij.ml.llm.completion.inline

class PushBackCharSuspendingIterator(override val delegate: CharSuspendingIterator) : DelegatingCharSuspendingIterator {
  private val pushBackBuffer = StringBuilder()

  override suspend fun next(): Char? {
    if (pushBackBuffer.isNotEmpty()) {
      val len = pushBackBuffer.length
      // Taking the last character returns pushed-back characters in last-in, first-out order.
      val res = pushBackBuffer.last()
      pushBackBuffer.setLength(len - 1)
      return res
    }
    return delegate.next()
  }

  override suspend fun peek(): Char? {
    if (pushBackBuffer.isNotEmpty()) {
      return pushBackBuffer.last()
    }
    return delegate.peek()
  }

  fun pushBack(c: Char) {
    pushBackBuffer.append(c)
  }
}
