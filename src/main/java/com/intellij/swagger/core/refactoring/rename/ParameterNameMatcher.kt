/*
 * Predicate that keeps only parameters whose name value equals the given variable name exactly.
 */
package com.intellij.swagger.core.refactoring.rename

import com.intellij.swagger.core.model.api.SwParameter

private class ParameterNameMatcher(private val variableName: String) : (SwParameter) -> Boolean {
  override fun invoke(it: SwParameter): Boolean = it.parameterName.value == variableName
}
