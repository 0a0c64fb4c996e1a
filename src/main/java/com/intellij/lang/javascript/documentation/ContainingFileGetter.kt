/*
 * Function object that returns the element's containing file; doHighlight runs it inside a read
 * action.
 */
package com.intellij.lang.javascript.documentation

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

internal class ContainingFileGetter(private val typeElement: PsiElement) : () -> PsiFile {
  override fun invoke(): PsiFile = typeElement.containingFile
}
