/*
 * Adapts SwElementsFactory::buildSyntheticContainer as a singleton two-argument function, so
 * invoke(factory, element) returns the factory's nullable container.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwSyntheticContainer

internal object SwElementProviderBaseCoordinatesToBuildersClosure9 : Function2<SwElementsFactory, PsiElement, SwSyntheticContainer?> by SwElementsFactory::buildSyntheticContainer
