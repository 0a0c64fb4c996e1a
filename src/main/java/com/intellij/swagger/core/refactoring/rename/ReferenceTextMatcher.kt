/*
 * Reference predicate: a null expected value accepts every reference, and otherwise only
 * references whose text equals it pass.
 */
package com.intellij.swagger.core.refactoring.rename

import com.intellij.psi.PsiReference
import com.intellij.swagger.core.refactoring.getReferenceText

private class ReferenceTextMatcher(private val referenceValue: String?) : (PsiReference) -> Boolean {
  override fun invoke(it: PsiReference): Boolean = referenceValue?.let { value -> it.getReferenceText() == value } ?: true
}
