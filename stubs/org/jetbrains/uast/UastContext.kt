// Stand-in for the host platform's UAST conversion functions: a PSI element's node, from the registered language plugins.
@file:JvmName("UastContextKt")
package org.jetbrains.uast

import com.intellij.psi.PsiElement

fun PsiElement?.toUElement(): UElement? {
  if (this == null) return null
  return UastLanguagePlugin.EP_NAME.extensionList.firstNotNullOfOrNull { it.convertElementWithParent(this, null) }
}
