/*
 * Marks a char suspending iterator that wraps and exposes another one.
 */
package com.intellij.ml.llm.completion.inline

interface DelegatingCharSuspendingIterator: CharSuspendingIterator {
  val delegate: CharSuspendingIterator
}
