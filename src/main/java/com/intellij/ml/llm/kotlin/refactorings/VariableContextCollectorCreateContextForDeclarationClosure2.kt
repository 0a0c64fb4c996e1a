/*
 * Returns the given PSI element's current text whenever it is invoked.
 */
package com.intellij.ml.llm.kotlin.refactorings

import com.intellij.psi.PsiElement

internal class VariableContextCollectorCreateContextForDeclarationClosure2(private val updatedVariable: PsiElement) : () -> String {
  override fun invoke(): String {
    return updatedVariable.text
  }
}
