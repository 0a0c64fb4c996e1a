/*
 * Presents one Swagger HTTP operation as a URL target. Its upper-cased HTTP method becomes the
 * single entry of methods. Parameters, consumed content types and deprecation are read from the
 * operation on each access.
 */
package com.intellij.swagger.core.providers.resolve

import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlPath
import com.intellij.psi.PsiElement
import com.intellij.swagger.core.documentation.SwUrlFakeElement
import com.intellij.swagger.core.model.api.SwHttpOperation
import com.intellij.swagger.core.model.api.SwParameter
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.traverser.SwTreeUtil

class SwEndpointTargetInfo(
  modelElement: SwHttpOperation,
  override val path: UrlPath,
  schemes: List<String>,
  authorities: List<Authority>,
  isRemote: Boolean,
) : SwTargetInfo<SwHttpOperation>(
  modelElement,
  schemes,
  authorities,
  setOf(modelElement.httpMethod.value.uppercase()),
  isRemote
) {
  override val parameters: Sequence<SwParameter> get() = modelElement.parameters.asSequence()

  /**
   * Content types listed more than once in consumes collapse into one entry through toSet.
   */
  override val contentTypes: Set<String> get() = modelElement.consumes.map { it.name.value }.toSet()

  /**
   * Navigation goes to the PSI of the enclosing SwUrl path entry rather than to the operation; the
   * result is null if there is no such entry.
   */
  override fun resolveToPsiElement(): PsiElement? =
    SwTreeUtil.getParentOfType(modelElement.sourcePsi, SwUrl::class.java, false)
      ?.sourcePsi

  override fun isDeprecated(): Boolean = modelElement.isDeprecated.value

  override fun getDocumentationPsiElement(): PsiElement? {
    // Without source PSI, no documentation element can be built.
    val definition = modelElement.sourcePsi ?: return null
    return SwUrlFakeElement(definition, modelElement.url)
  }
}
