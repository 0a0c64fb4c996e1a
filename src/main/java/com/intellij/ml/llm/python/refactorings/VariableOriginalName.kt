/*
 * Supplies the target expression's name when invoked, falling back to its raw source text if the
 * name is null.
 */
package com.intellij.ml.llm.python.refactorings

import com.jetbrains.python.psi.PyTargetExpression

internal class VariableOriginalName(private val variable: PyTargetExpression) : () -> String {
  override fun invoke(): String {
    return variable.name ?: variable.text
  }
}
