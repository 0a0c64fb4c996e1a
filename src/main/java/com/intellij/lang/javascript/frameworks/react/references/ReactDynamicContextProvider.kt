/*
 * Skips a leading placeholder so reference parsing starts after it, for example offset 0 in
 * "%PUBLIC_URL%/logo.png" becomes 12. A null text or no match returns the offset unchanged.
 */
package com.intellij.lang.javascript.frameworks.react.references

import com.intellij.openapi.paths.DynamicContextProvider
import com.intellij.psi.PsiElement

class ReactDynamicContextProvider : DynamicContextProvider {
  override fun getOffset(element: PsiElement?, offset: Int, elementText: String?): Int {
    if (elementText == null) {
      return offset
    }
    return if (elementText.startsWith(publicPlaceholder, offset)) {
      offset + publicPlaceholder.length
    }
    else offset
  }
}
