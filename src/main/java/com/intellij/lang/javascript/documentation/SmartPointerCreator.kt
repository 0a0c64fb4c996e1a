/*
 * Creates a smart pointer to the type element before reformatting, so doHighlight can find the
 * element again afterwards.
 */
package com.intellij.lang.javascript.documentation

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

internal class SmartPointerCreator(
  private val typeElement: PsiElement,
) : () -> SmartPsiElementPointer<PsiElement> {
  override fun invoke(): SmartPsiElementPointer<PsiElement> =
    SmartPointerManager.createPointer(typeElement)
}
