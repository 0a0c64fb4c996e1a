/*
 * Exposes one Swagger URL element as a URL target. It resolves to the element's source PSI, and
 * documentation uses a fake element that wraps that PSI together with the URL string. The path is
 * parsed with SwUrlPathSpecification's parser, and parameters are collected from every operation
 * of the URL.
 */
package com.intellij.swagger.core.providers.resolve

import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlPath
import com.intellij.psi.PsiElement
import com.intellij.swagger.core.documentation.SwUrlFakeElement
import com.intellij.swagger.core.model.api.SwParameter
import com.intellij.swagger.core.model.api.SwUrl

internal class SwUrlTargetInfo(modelElement: SwUrl, schemes: List<String>, authorities: List<Authority>)
  : SwTargetInfo<SwUrl>(modelElement, schemes, authorities, httpMethodUppercase(modelElement)) {

  override fun resolveToPsiElement(): PsiElement? {
    return modelElement.sourcePsi
  }

  override fun isDeprecated(): Boolean {
    return false
  }

  override fun getDocumentationPsiElement(): PsiElement? {
    // If the element has no source PSI, no documentation element is produced.
    return modelElement.sourcePsi?.let {
      SwUrlFakeElement(it, modelElement.urlString)
    }
  }

  override val parameters: Sequence<SwParameter>
    get() = modelElement.supportedOperations.asSequence().flatMap { it.parameters }

  override val path: UrlPath
    get() = SwUrlPathSpecification.parsePath(modelElement.urlString)
}
