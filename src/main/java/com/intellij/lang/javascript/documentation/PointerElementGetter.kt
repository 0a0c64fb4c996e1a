/*
 * Resolves the smart pointer again after reformatting; it returns null if the element cannot be
 * restored.
 */
package com.intellij.lang.javascript.documentation

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer

internal class PointerElementGetter(private val pointer: SmartPsiElementPointer<PsiElement>) : () -> PsiElement? {
  override fun invoke(): PsiElement? = pointer.element
}
