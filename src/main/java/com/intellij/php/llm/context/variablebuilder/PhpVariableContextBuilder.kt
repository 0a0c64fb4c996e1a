/*
 * Builds a VariableContext for a PHP variable from its text, name, enclosing function, enclosing
 * class and, on request, its usages. Any other element yields null, and both include flags are
 * only passed through.
 */
package com.intellij.php.llm.context.variablebuilder

import com.intellij.ml.llm.context.VariableContext
import com.intellij.ml.llm.context.variablebuilder.VariableContextBuilder
import com.intellij.php.llm.context.classbuilder.findUsages
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.Variable

class PhpVariableContextBuilder : VariableContextBuilder {
  override fun getVariableContext(
    psiElement: PsiElement,
    includeMethodContext: Boolean,
    includeClassContext: Boolean,
    gatherUsages: Boolean,
  ): VariableContext? {
    if (psiElement is Variable) {
      val text = psiElement.text
      val name = psiElement.name
      // The strict search skips the variable itself and returns the nearest enclosing Function, or
      // null at file level.
      val methodElement = PsiTreeUtil.getParentOfType(psiElement, Function::class.java, true)
      // The class is reached only through an enclosing Method, so variables in top-level functions
      // get none. When a non-method Function sits inside a method, this Method differs from
      // methodElement.
      val classElement = PsiTreeUtil.getParentOfType(psiElement, Method::class.java, true)?.containingClass
      val usages = if (gatherUsages) findUsages(psiElement as PsiNameIdentifierOwner) else emptyList()

      return VariableContext(
        psiElement, text, name, methodElement, classElement, usages, includeMethodContext, includeClassContext
      )
    }
    return null
  }
}
