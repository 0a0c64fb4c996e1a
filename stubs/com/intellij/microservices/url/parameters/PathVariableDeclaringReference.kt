// Stand-in for the microservices plug-in's PathVariableDeclaringReference: the reference from a `{name}` placeholder of a URL path to
// the path variable it declares.
package com.intellij.microservices.url.parameters

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase

open class PathVariableDeclaringReference(element: PsiElement, rangeInElement: TextRange) :
  PsiReferenceBase<PsiElement>(element, rangeInElement) {
  override fun resolve(): PathVariablePsiElement = PathVariablePsiElement(element, rangeInElement)
}
