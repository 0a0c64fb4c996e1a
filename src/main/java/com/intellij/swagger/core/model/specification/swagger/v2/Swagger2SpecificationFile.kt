/*
 * Maps Swagger 2's flat layout onto the shared specification-file properties. The definition-like
 * lists expand a top-level key chosen from the paths provider. Schemes expand the literal schemes
 * key. Host and basePath are single keys, so each yields at most one entry. Every getter casts the
 * provider's model element to the expected type and drops mismatches, so malformed entries vanish
 * from the result rather than raise an error.
 */
package com.intellij.swagger.core.model.specification.swagger.v2

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwAuthority
import com.intellij.swagger.core.model.api.SwDefinition
import com.intellij.swagger.core.model.api.SwMediaType
import com.intellij.swagger.core.model.api.SwSchema
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.model.specification.SwPathsProvider
import com.intellij.swagger.core.model.specification.SwSpecificationFile

/**
 * A Swagger 2.0 specification: `host`, `basePath` and `schemes` at the top level, reusable
 * definitions, parameters and responses under their own keys.
 */
open class Swagger2SpecificationFile(psiPointer: SmartPsiElementPointer<out PsiElement>?, isRemote: Boolean = false) :
  SwSpecificationFile(psiPointer, isRemote) {

  override val specificationType: SwSpecificationType
    get() = SwSpecificationType.SWAGGER_2

  override val definitions: List<SwDefinition>
    get() = findDefinitions(SwPathsProvider::OBJECT_DEFINITIONS)

  override val parameters: List<SwDefinition>
    get() = findDefinitions(SwPathsProvider::PARAMETERS)

  override val responses: List<SwDefinition>
    get() = findDefinitions(SwPathsProvider::RESPONSES)

  /**
   * Uses the literal key rather than a paths-provider entry; each array item counts only if it is
   * modelled as SwSchema.
   */
  override val schemes: List<SwSchema>
    get() = findAndExpand("schemes").mapNotNull { SwElementProvider.getModelElement(it) as? SwSchema }

  /**
   * At most one authority: a host not modelled as SwAuthority gives an empty list.
   */
  override val authorities: List<SwAuthority>
    get() = listOfNotNull(SwElementProvider.getModelElement(find("host")) as? SwAuthority)

  /**
   * At most one base path, by the same rule as the host.
   */
  override val basePaths: List<SwUrl>
    get() = listOfNotNull(SwElementProvider.getModelElement(find("basePath")) as? SwUrl)

  /**
   * Media types all operations produce unless they list their own.
   */
  open val produces: Collection<SwMediaType>
    get() = findAndExpand(SwPathsProvider::PRODUCES).mapNotNull { SwElementProvider.getModelElement(it) as? SwMediaType }

  /**
   * Unlike the OpenAPI 3 version, the kind key is looked up at the top level, not under
   * components.
   */
  private fun findDefinitions(kind: (SwPathsProvider) -> String): List<SwDefinition> =
    findAndExpand(kind).mapNotNull { SwElementProvider.getModelElement(it) as? SwDefinition }
}
