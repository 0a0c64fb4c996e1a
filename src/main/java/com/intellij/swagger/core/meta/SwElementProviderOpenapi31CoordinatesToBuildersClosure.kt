/*
 * Singleton function object that passes invoke(factory, element) to
 * factory.buildSpecification(element), so the result is a specification file or null.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.specification.SwSpecificationFile

internal object SwElementProviderOpenapi31CoordinatesToBuildersClosure : Function2<SwElementsFactory, PsiElement, SwSpecificationFile?> by SwElementsFactory::buildSpecification
