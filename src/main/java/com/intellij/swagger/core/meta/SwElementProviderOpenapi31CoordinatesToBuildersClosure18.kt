/*
 * invoke(factory, element) delegates to factory.buildParameter(element) and returns a non-null
 * SwParameter for the given PSI element.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwParameter

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure18 : Function2<SwElementsFactory, PsiElement, SwParameter> by SwElementsFactory::buildParameter
