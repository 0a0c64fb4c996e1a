/*
 * Singleton function whose invoke(factory, element) forwards to factory.buildResponse(element),
 * and the declared result is a non-null response.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwResponse

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure11 : Function2<SwElementsFactory, PsiElement, SwResponse> by SwElementsFactory::buildResponse
