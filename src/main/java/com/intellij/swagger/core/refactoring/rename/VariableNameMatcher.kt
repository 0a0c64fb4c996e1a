/*
 * Predicate keeping only OpenAPI 3 variables whose name value equals the given name exactly.
 */
package com.intellij.swagger.core.refactoring.rename

import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Variable

private class VariableNameMatcher(private val variableName: String) : (Openapi3Variable) -> Boolean {
  override fun invoke(it: Openapi3Variable): Boolean = it.name.value == variableName
}
