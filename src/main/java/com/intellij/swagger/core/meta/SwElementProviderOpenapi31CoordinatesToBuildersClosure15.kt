/*
 * invoke(factory, element) forwards to factory.buildHeader(element), with the first argument
 * supplying the receiver, and it returns an Openapi3Header.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Header

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure15 : Function2<SwElementsFactory, PsiElement, Openapi3Header> by SwElementsFactory::buildHeader
