/*
 * Singleton function that delegates invoke(factory, element) to
 * factory.buildSyntheticContainer(element), so callers must handle a null container result.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwSyntheticContainer

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure2 : Function2<SwElementsFactory, PsiElement, SwSyntheticContainer?> by SwElementsFactory::buildSyntheticContainer
