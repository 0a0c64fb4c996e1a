/*
 * Keeps the Swagger 2 tree reads for definitions, parameters and responses, but takes URLs, base
 * paths, schemes and authorities from index data.
 */
package com.intellij.swagger.core.model.specification.swagger.v2

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.model.api.SwAuthority
import com.intellij.swagger.core.model.api.SwSchema
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.model.specification.light.LightSpecificationFileUtils

/**
 * A Swagger 2.0 specification read from the index.
 */
class Swagger2LightSpecificationFile(psiPointer: SmartPsiElementPointer<out PsiElement>?, isRemote: Boolean = false) :
  Swagger2SpecificationFile(psiPointer, isRemote) {

  /**
   * Each of these properties passes this file to the matching LightSpecificationFileUtils wrap
   * function, so its result depends on what the index holds for the file.
   */
  override val urls: List<SwUrl>
    get() = LightSpecificationFileUtils.wrapIndexedUrls(this)

  override val basePaths: List<SwUrl>
    get() = LightSpecificationFileUtils.wrapIndexedBasePaths(this)

  override val schemes: List<SwSchema>
    get() = LightSpecificationFileUtils.wrapIndexedSchemes(this)

  override val authorities: List<SwAuthority>
    get() = LightSpecificationFileUtils.wrapIndexedAuthorities(this)
}
