/*
 * Wraps the unbound reference SwElementsFactory::buildHttpOperation, so invoke(factory, element)
 * returns an HTTP operation or null.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwHttpOperation

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure10 : Function2<SwElementsFactory, PsiElement, SwHttpOperation?> by SwElementsFactory::buildHttpOperation
