// Stand-in for the microservices plug-in's UrlTargetInfo: a URL that resolves to a declaration (an endpoint) and what it accepts.
package com.intellij.microservices.url

import com.intellij.psi.PsiElement
import javax.swing.Icon

interface UrlTargetInfo {
  val schemes: List<String>

  val authorities: List<Authority>

  val path: UrlPath

  val methods: Set<String>
    get() = emptySet()

  val contentTypes: Set<String>
    get() = emptySet()

  val icon: Icon

  fun getSource(): String = ""

  fun getQueryParameters(): Iterable<UrlQueryParameter> = emptyList()

  fun resolveToPsiElement(): PsiElement?

  fun isDeprecated(): Boolean = false

  fun getDocumentationPsiElement(): PsiElement? = resolveToPsiElement()
}
