/*
 * Filter that keeps every named element except the renamed field and its containing method. When
 * the containing method is null, only the field is excluded.
 */
package com.intellij.ml.llm.javascript.refactorings

import com.intellij.lang.javascript.psi.JSFieldVariable
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.psi.PsiNamedElement

internal class JSVariableContextCollectorCreateMemberDeclarationContextClosure(
  private val renamedElement: JSFieldVariable,
  private val containingMethod: JSFunction?
) : (PsiNamedElement) -> Boolean {
  override fun invoke(it: PsiNamedElement): Boolean {
    return it != renamedElement && it != containingMethod
  }
}
