/*
 * Function object that casts the stored element to PhpReference, resolves it, and returns the
 * target's navigation element, or null if it does not resolve.
 */
package com.intellij.php.llm

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.PhpReference

internal class PhpNameSuggestionContextProviderGetContextResolvedElementClosure(private val element: PsiElement) : () -> PsiElement? {
  override fun invoke(): PsiElement? {
    return (element as PhpReference).resolve()?.navigationElement
  }
}
