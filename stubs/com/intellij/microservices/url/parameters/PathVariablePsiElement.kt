// Stand-in for the microservices plug-in's PathVariablePsiElement: the path variable a `{name}` placeholder of a URL path declares.
package com.intellij.microservices.url.parameters

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.FakePsiElement

class PathVariablePsiElement(private val declaringElement: PsiElement, private val rangeInElement: TextRange) : FakePsiElement() {
  override fun getParent(): PsiElement = declaringElement

  override fun getName(): String = rangeInElement.substring(declaringElement.text)
}
