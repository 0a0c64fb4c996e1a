/*
 * Maps a reference to the outermost ancestor of its element, not counting the element itself and
 * skipping any GoFile, or null if no such ancestor exists.
 */
package com.intellij.ml.llm.go.context

import com.goide.psi.GoFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.parents

internal object GoNameSuggestionContextProviderFindTrimmedContextAdditionalContextsClosure : (PsiReference) -> PsiElement? {
  override fun invoke(e: PsiReference): PsiElement? = e.element.parents(withSelf = false)
    .filterNot { it is GoFile }
    .lastOrNull()
}
