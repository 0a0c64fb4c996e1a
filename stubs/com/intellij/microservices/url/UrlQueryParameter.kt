// Stand-in for the microservices plug-in's UrlQueryParameter: a query parameter a URL target accepts.
package com.intellij.microservices.url

import com.intellij.psi.PsiElement

interface UrlQueryParameter {
  val name: String

  val description: String?

  val repeatable: Boolean

  fun resolveToPsiElement(): PsiElement?
}
