/*
 * Adapter for buildParameter: invoke(factory, element) returns factory.buildParameter(element),
 * which is typed as a non-null SwParameter.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwParameter

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure19 : Function2<SwElementsFactory, PsiElement, SwParameter> by SwElementsFactory::buildParameter
