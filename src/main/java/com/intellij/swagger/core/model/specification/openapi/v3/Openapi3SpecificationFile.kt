/*
 * Answers the shared specification-file queries from an OpenAPI 3 tree. Definitions, parameters
 * and responses each expand one kind key from the paths provider inside components. Base paths,
 * schemes and authorities are each derived from a fresh call to getServers(). The getters keep no
 * state and recompute their lists on every access.
 */
package com.intellij.swagger.core.model.specification.openapi.v3

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwAuthority
import com.intellij.swagger.core.model.api.SwDefinition
import com.intellij.swagger.core.model.api.SwSchema
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.model.specification.SwPathsProvider
import com.intellij.swagger.core.model.specification.SwSpecificationFile

/**
 * An OpenAPI 3 specification: reusable definitions live under `components`, and the servers give
 * schemes, authorities and base paths.
 */
open class Openapi3SpecificationFile(psiPointer: SmartPsiElementPointer<out PsiElement>?, isRemote: Boolean = false) :
  SwSpecificationFile(psiPointer, isRemote) {

  override val specificationType: SwSpecificationType
    get() = SwSpecificationType.OPENAPI_3

  override val definitions: List<SwDefinition>
    get() = findComponents(SwPathsProvider::OBJECT_DEFINITIONS)

  override val parameters: List<SwDefinition>
    get() = findComponents(SwPathsProvider::PARAMETERS)

  override val responses: List<SwDefinition>
    get() = findComponents(SwPathsProvider::RESPONSES)

  /**
   * Each expanded element under the servers key becomes its typed server model; elements the
   * provider can't type as Openapi3Server are dropped.
   */
  open fun getServers(): List<Openapi3Server> =
    findAndExpand(SwPathsProvider::SERVERS).mapNotNull { SwElementProvider.getTypedModelElement<Openapi3Server>(it) }

  /**
   * Every server yields one entry, since basePath is mapped without a null filter.
   */
  override val basePaths: List<SwUrl>
    get() = getServers().map { it.basePath }

  /**
   * Servers with no protocol scheme are skipped, so this list can be shorter than getServers().
   */
  override val schemes: List<SwSchema>
    get() = getServers().mapNotNull { it.protocolSchema }

  /**
   * Servers without an authority are skipped, as for schemes.
   */
  override val authorities: List<SwAuthority>
    get() = getServers().mapNotNull { it.authority }

  /**
   * The kind key is looked up inside components, its entries are expanded, and only those modelled
   * as SwDefinition are kept.
   */
  private fun findComponents(kind: (SwPathsProvider) -> String): List<SwDefinition> =
    findAndExpand(SwPathsProvider::COMPONENTS, kind).mapNotNull { SwElementProvider.getModelElement(it) as? SwDefinition }
}
