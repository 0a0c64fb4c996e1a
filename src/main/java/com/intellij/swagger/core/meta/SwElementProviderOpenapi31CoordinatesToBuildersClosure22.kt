/*
 * Wraps SwElementsFactory::buildCallback as a Function2 singleton, and invoke(factory, element)
 * returns the factory's non-null Openapi3Callback for the element.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Callback

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure22 : Function2<SwElementsFactory, PsiElement, Openapi3Callback> by SwElementsFactory::buildCallback
