/*
 * Builds a MethodContext from a PSI element, optionally adding class context and usages, or
 * returns null.
 */
package com.intellij.ml.llm.context.methodbuilder

import com.intellij.ml.llm.context.MethodContext
import com.intellij.psi.PsiElement

interface MethodContextBuilder {
  fun getMethodContext(psiElement: PsiElement, includeClassContext: Boolean, gatherUsages: Boolean): MethodContext?
}
