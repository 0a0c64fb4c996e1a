/*
 * Supplies the function's name when invoked, or an empty string if it has none.
 */
package com.intellij.ml.llm.python.refactorings

import com.jetbrains.python.psi.PyFunction

internal class FunctionOriginalName(private val function: PyFunction) : () -> String {
  override fun invoke(): String {
    return (function.name ?: "")
  }
}
