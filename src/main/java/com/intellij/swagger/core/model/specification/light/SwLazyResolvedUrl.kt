package com.intellij.swagger.core.model.specification.light

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwLazyResolvedElement
import com.intellij.swagger.core.model.api.SwLeafElement
import com.intellij.swagger.core.model.specification.SwSpecificationUrl
import com.intellij.swagger.core.model.specification.SwStringLeafElement

/**
 * A [SwSpecificationUrl] that stores the already known [computedUrlString] and lazily resolves to the matching [PsiElement].
 * The resolution strategy is [resolver].
 */
open class SwLazyResolvedUrl(
  protected val computedUrlString: String,
  override val resolver: () -> PsiElement?,
) : SwSpecificationUrl(null), SwLazyResolvedElement {

  /**
   * Two supertypes declare sourcePsi, so the override must pick one; the lazy resolver's element
   * is used, not the null passed to the base constructor.
   */
  override val sourcePsi: PsiElement?
    get() = super<SwLazyResolvedElement>.sourcePsi

  /**
   * urlString and urlValue both come from the precomputed string, so reading them never touches
   * PSI.
   */
  override val urlString: String get() = computedUrlString

  override val urlValue: SwLeafElement<String?> get() = SwStringLeafElement(computedUrlString, null)
}
