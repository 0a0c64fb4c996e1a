/*
 * Returns the element's text; doHighlight reads the reformatted type with it.
 */
package com.intellij.lang.javascript.documentation

import com.intellij.psi.PsiElement

internal class TextGetter(private val typeElement: PsiElement) : () -> String {
  override fun invoke(): String = typeElement.text
}
