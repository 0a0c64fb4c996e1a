/*
 * Builds a VariableContext for a C/C++ declaration, covering the first declarator whose symbol is
 * a variable. The context records the declaration text, the variable name, and the enclosing
 * function and struct-like element. It passes the method and class flags through as given and sets
 * usages to an empty list. A non-declaration, or a declaration with no variable symbols, yields
 * null.
 */
package com.intellij.ml.llm.cpp.contextBuilders

import com.intellij.ml.llm.context.VariableContext
import com.intellij.ml.llm.context.variablebuilder.VariableContextBuilder
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.psi.OCDeclaration
import com.jetbrains.cidr.lang.psi.OCFunctionDeclaration
import com.jetbrains.cidr.lang.psi.OCStructLike

class CLionVariableContextBuilder : VariableContextBuilder {
  override fun getVariableContext(psiElement: PsiElement,
                                  includeMethodContext: Boolean,
                                  includeClassContext: Boolean,
                                  gatherUsages: Boolean): VariableContext? {
    if (psiElement !is OCDeclaration) return null
    // Declarators with no resolved symbol are dropped. For `int a, b;` both a and b pass, but only
    // a's context is returned.
    val variableDeclarators = psiElement.declarators.mapNotNull { it.symbol }.filter { it.kind.isVariable }
    val variableContexts = variableDeclarators.map {
      VariableContext(psiElement,
                      psiElement.text,
                      it.name,
                      PsiTreeUtil.getParentOfType(psiElement, OCFunctionDeclaration::class.java, true),
                      PsiTreeUtil.getParentOfType(psiElement, OCStructLike::class.java, true),
                      emptyList(),
                      includeMethodContext,
                      includeClassContext)
    }
    // Takes the first variable in declarator order, or null when none remain.
    return variableContexts.firstOrNull()
  }
}
