/*
 * invoke(factory, element) forwards to factory.buildResponse(element) through the unbound member
 * reference and produces a non-null SwResponse.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwResponse

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure21 : Function2<SwElementsFactory, PsiElement, SwResponse> by SwElementsFactory::buildResponse
