/*
 * Exposes SwElementsFactory::buildSecuritySchema as a reusable Function2 object, and
 * invoke(factory, element) returns the factory's Openapi3SecuritySchema, which is non-null by
 * type.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3SecuritySchema

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure17 :
  Function2<SwElementsFactory, PsiElement, Openapi3SecuritySchema> by SwElementsFactory::buildSecuritySchema
