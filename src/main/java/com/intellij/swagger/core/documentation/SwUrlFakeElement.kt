package com.intellij.swagger.core.documentation

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.FakePsiElement

/**
 * The element that the documentation of a URL target is shown for: the URL as written in the
 * specification, placed under the declaration it comes from.
 */
class SwUrlFakeElement(private val declaration: PsiElement, val url: String) : FakePsiElement() {
  override fun getParent(): PsiElement = declaration

  override fun getName(): String = url
}
