/*
 * Maps a named class member to its context text with createContextForClassMember, which may return
 * null.
 */
package com.intellij.ml.llm.javascript.refactorings

import com.intellij.psi.PsiNamedElement

internal object JSVariableContextCollectorCreateMemberDeclarationContextClosure2 : (PsiNamedElement) -> String? {
  override fun invoke(it: PsiNamedElement): String? {
    return JSVariableContextCollector.createContextForClassMember(it)
  }
}
