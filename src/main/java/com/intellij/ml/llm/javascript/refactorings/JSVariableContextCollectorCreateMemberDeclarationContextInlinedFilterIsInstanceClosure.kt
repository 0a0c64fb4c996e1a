/*
 * Type test that accepts only PsiNamedElement instances and rejects null and every other value.
 */
package com.intellij.ml.llm.javascript.refactorings

import com.intellij.psi.PsiNamedElement

object JSVariableContextCollectorCreateMemberDeclarationContextInlinedFilterIsInstanceClosure : (Any?) -> Boolean {
  override fun invoke(it: Any?): Boolean {
    return it is PsiNamedElement
  }
}
