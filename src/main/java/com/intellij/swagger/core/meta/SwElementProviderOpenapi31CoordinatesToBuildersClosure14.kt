/*
 * Delegates invoke(factory, element) to the unbound reference SwElementsFactory::buildExample, so
 * the factory argument is the receiver and the result is non-null.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Example

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure14 : Function2<SwElementsFactory, PsiElement, Openapi3Example> by SwElementsFactory::buildExample
