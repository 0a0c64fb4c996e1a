/*
 * Builds a renamed copy of a Kotlin variable declaration.
 */
package com.intellij.ml.llm.kotlin.refactorings

import com.intellij.psi.PsiNamedElement
import org.jetbrains.kotlin.psi.KtValVarKeywordOwner

internal class VariableContextCollectorCreateContextForDeclarationUpdatedVariableClosure(
  private val variable: KtValVarKeywordOwner,
  private val newVariableName: String,
) : () -> PsiNamedElement {
  override fun invoke(): PsiNamedElement {
    // setName then acts on the copy, so the declaration in the edited file keeps its name.
    val psiElementVar = variable.copy() as PsiNamedElement

    psiElementVar.setName(newVariableName)

    return psiElementVar
  }
}
