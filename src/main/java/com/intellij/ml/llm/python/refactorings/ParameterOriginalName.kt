/*
 * Supplies the parameter's name when invoked, falling back to its raw source text if the name is
 * null.
 */
package com.intellij.ml.llm.python.refactorings

import com.jetbrains.python.psi.PyNamedParameter

internal class ParameterOriginalName(private val parameter: PyNamedParameter) : () -> String {
  override fun invoke(): String {
    return parameter.name ?: parameter.text
  }
}
