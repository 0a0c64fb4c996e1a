/*
 * Builds a VariableContext from a PSI element. Three flags choose whether the enclosing method,
 * the class context and usages are gathered, and null means no context.
 */
package com.intellij.ml.llm.context.variablebuilder

import com.intellij.ml.llm.context.VariableContext
import com.intellij.psi.PsiElement

interface VariableContextBuilder {
  fun getVariableContext(psiElement: PsiElement,
                         includeMethodContext: Boolean,
                         includeClassContext: Boolean,
                         gatherUsages: Boolean): VariableContext?
}
