// Stand-in for the microservices plug-in's DefaultFrameworkUrlPathSpecification: where a declaration of no framework of its own
// sits in URL space.
package com.intellij.microservices.url.references

import com.intellij.psi.PsiElement

object DefaultFrameworkUrlPathSpecification {
  /** The root of URL space, as a declaration. */
  fun getUrlPathContext(declaration: PsiElement): UrlPathContext = UrlPathContext.emptyRoot().withDeclarationFlag(true)
}
