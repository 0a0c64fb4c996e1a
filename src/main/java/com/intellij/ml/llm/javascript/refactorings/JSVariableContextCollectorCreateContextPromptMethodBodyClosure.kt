/*
 * Predicate that is true when a string is empty or only whitespace.
 */
package com.intellij.ml.llm.javascript.refactorings

internal object JSVariableContextCollectorCreateContextPromptMethodBodyClosure : (String) -> Boolean {
  override fun invoke(it: String): Boolean {
    return it.isBlank()
  }
}
