/*
 * Builds a VariableContext for a Python assignment target or named parameter, recording its text,
 * name, nearest enclosing function, enclosing class and optional usages; any other element gives
 * null. Both branches pass the include flags through unchanged, so the caller decides how much
 * surrounding context is expanded.
 */
package com.intellij.ml.llm.python.context

import com.intellij.ml.llm.context.VariableContext
import com.intellij.ml.llm.context.variablebuilder.VariableContextBuilder
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyNamedParameter
import com.jetbrains.python.psi.PyTargetExpression

class PythonVariableContextBuilder : VariableContextBuilder {
  override fun getVariableContext(
    psiElement: PsiElement,
    includeMethodContext: Boolean,
    includeClassContext: Boolean,
    gatherUsages: Boolean
  ): VariableContext? {
    return if (psiElement is PyTargetExpression) {
      val text = psiElement.text
      val name = psiElement.name
      // The strict search skips the element itself and finds the innermost enclosing function, or
      // null at module or class level.
      val parentMethod = PsiTreeUtil.getParentOfType(psiElement, PyFunction::class.java, true)
      val parentClass = psiElement.containingClass
      val usages = if (gatherUsages) psiElement.findUsages() else emptyList()
      VariableContext(
        psiElement,
        text,
        name,
        parentMethod,
        parentClass,
        usages,
        includeMethodContext,
        includeClassContext
      )
    }
    else if (psiElement is PyNamedParameter) {
      val text = psiElement.text
      val name = psiElement.name
      val parentMethod = PsiTreeUtil.getParentOfType(psiElement, PyFunction::class.java, true)
      // For a parameter, the class is the one owning its enclosing function, so a parameter of a
      // plain function gets null.
      val parentClass = PsiTreeUtil.getParentOfType(psiElement, PyFunction::class.java, true)?.containingClass
      val usages = if (gatherUsages) psiElement.findUsages() else emptyList()
      VariableContext(
        psiElement,
        text,
        name,
        parentMethod,
        parentClass,
        usages,
        includeMethodContext,
        includeClassContext
      )
    }
    else null
  }
}
