/*
 * Function object whose invoke(factory, element) calls factory.buildParameter(element), with the
 * factory acting as the receiver.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwParameter

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure20 : Function2<SwElementsFactory, PsiElement, SwParameter> by SwElementsFactory::buildParameter
