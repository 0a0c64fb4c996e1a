/*
 * An indexed URL that also lists its operations, looking them up in its specification file's index
 * each time they are asked for.
 */
package com.intellij.swagger.core.model.specification.light

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwHttpOperation
import com.intellij.swagger.core.model.specification.SwSpecificationFile

/**
 * An indexed URL whose operations are read from the index as well.
 */
internal class SwLazyResolvedUrlWithEndpoints(
  private val specificationFile: SwSpecificationFile,
  computedUrlString: String?,
  resolver: () -> PsiElement?,
) : SwLazyResolvedUrl(computedUrlString.orEmpty(), resolver) {

  /**
   * computedUrlString here is the parent's value: the constructor's string, with null turned into
   * empty. The lookup runs again on every access.
   */
  override val supportedOperations: List<SwHttpOperation>
    get() = LightSpecificationFileUtils.wrapIndexedEndpoints(specificationFile, computedUrlString)
}
