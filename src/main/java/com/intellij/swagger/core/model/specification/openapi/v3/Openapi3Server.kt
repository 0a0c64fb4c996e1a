package com.intellij.swagger.core.model.specification.openapi.v3

import com.fasterxml.jackson.annotation.JsonIgnore
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwElementWithPointer
import com.intellij.swagger.core.model.api.SwLeafElement
import com.intellij.swagger.core.model.api.SwModelElement
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.model.specification.SwPathsProvider
import com.intellij.swagger.core.model.specification.SwStringLeafElement
import com.intellij.swagger.core.model.specification.light.SwLazyResolvedUrl
import com.intellij.swagger.core.model.specification.openapi.substituteUrlBeforeParsing
import com.intellij.util.Url
import com.intellij.util.Urls

open class Openapi3Server internal constructor(override val psiPointer: SmartPsiElementPointer<out PsiElement>?) :
  SwModelElement,
  SwElementWithPointer {

  val urlValue: SwLeafElement<String?> get() = findAndGetText(true, SwPathsProvider::URL)

  /**
   * Placeholders are substituted before parsing; parsedUrl is null when the text cannot be parsed,
   * and scheme and authority then read as null too.
   */
  open val parsedUrl: Url? get() = Urls.parseEncoded(urlValue.value.substituteUrlBeforeParsing())

  val protocolSchema: Openapi3SpecificationSchema?
    get() = parsedUrl?.scheme?.let {
      Openapi3SpecificationSchema(
        schemaValue = SwStringLeafElement(it, psiPointer),
        psiPointer,
      )
    }

  val authority: Openapi3SpecificationAuthority?
    get() = parsedUrl?.authority?.let {
      Openapi3SpecificationAuthority(
        authorityValue = SwStringLeafElement(it, psiPointer),
        psiPointer,
      )
    }

  /**
   * The path of the parsed URL is preferred; when parsing fails the raw URL text is used, and a
   * missing URL value throws here.
   */
  val basePath: SwUrl
    get() = SwLazyResolvedUrl(
      computedUrlString = (parsedUrl?.path ?: urlValue.value)!!,
      resolver = { psiPointer?.element?.takeIf { it.isValid } },
    )


  /**
   * Excluded from JSON serialization; children that are not typed as Openapi3Variable are dropped.
   */
  @get:JsonIgnore
  val variables: List<Openapi3Variable>
    get() = findAndExpand(SwPathsProvider::VARIABLES).mapNotNull<PsiElement, Openapi3Variable> {
      SwElementProvider.getTypedModelElement<Openapi3Variable>(it)
    }
}
