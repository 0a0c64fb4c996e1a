package com.intellij.swagger.core.model.specification.openapi.v3

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.model.api.SwAuthority
import com.intellij.swagger.core.model.api.SwSchema
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.model.specification.light.LightSpecificationFileUtils

/**
 * An OpenAPI 3.0 specification read from the index: URLs, operations, schemes, authorities and
 * base paths come from the indexed data and resolve to elements only on demand.
 */
open class Openapi3LightSpecificationFile(psiPointer: SmartPsiElementPointer<out PsiElement>?, isRemote: Boolean = false) :
  Openapi3SpecificationFile(psiPointer, isRemote) {

  override val urls: List<SwUrl>
    get() = LightSpecificationFileUtils.wrapIndexedUrls(this)

  override val basePaths: List<SwUrl>
    get() = LightSpecificationFileUtils.wrapIndexedBasePaths(this)

  override val schemes: List<SwSchema>
    get() = LightSpecificationFileUtils.wrapIndexedSchemes(this)

  override val authorities: List<SwAuthority>
    get() = LightSpecificationFileUtils.wrapIndexedAuthorities(this)
}
