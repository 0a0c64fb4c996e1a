/*
 * Function object that delegates to buildResponse: invoke(factory, element) calls
 * factory.buildResponse(element), and the declared result is non-null.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwResponse

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure12 : Function2<SwElementsFactory, PsiElement, SwResponse> by SwElementsFactory::buildResponse
