// Stand-in for the microservices plug-in's FrameworkUrlPathSpecification: how one framework writes URL paths (its parser) and where
// its declarations sit in URL space.
package com.intellij.microservices.url

import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.UrlPksParser
import com.intellij.psi.PsiElement

abstract class FrameworkUrlPathSpecification {
  abstract val parser: UrlPksParser

  abstract fun getUrlPathContext(declaration: PsiElement): UrlPathContext

  fun parsePath(str: String): UrlPath = parser.parseUrlPath(str)
}
