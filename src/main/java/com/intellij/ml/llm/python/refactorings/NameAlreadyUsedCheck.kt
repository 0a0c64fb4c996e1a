/*
 * Defers a check of whether a proposed name is already taken for a target, choosing the provider
 * check by the target's PSI type when invoked.
 */
package com.intellij.ml.llm.python.refactorings

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyNamedParameter
import com.jetbrains.python.psi.PyTargetExpression

private class NameAlreadyUsedCheck(private val target: PsiElement, private val provider: PythonNameSuggestionContextProvider, private val project: Project, private val name: String) : () -> Boolean {
  override fun invoke(): Boolean {
    // Parameters are checked without the project; any other element type counts as unused, so such
    // targets never block a name.
    return when (target) {
      is PyClass -> provider.isClassAlreadyUsed(project, name, target)
      is PyFunction -> provider.isFunctionAlreadyUsed(project, name, target)
      is PyTargetExpression -> provider.isVariableAlreadyUsed(project, name, target)
      is PyNamedParameter -> provider.isParameterAlreadyUsed(name, target)
      else -> false
    }
  }
}
