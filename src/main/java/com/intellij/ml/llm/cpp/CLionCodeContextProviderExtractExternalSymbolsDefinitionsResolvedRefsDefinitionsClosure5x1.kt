/*
 * A stateless predicate singleton for PSI elements, so one shared instance serves every call.
 */
package com.intellij.ml.llm.cpp

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.psi.OCDeclaration
import com.jetbrains.cidr.lang.psi.OCStatement

/**
 * Accepts an [OCDeclaration] or an [OCStatement].
 */
internal object CLionCodeContextProviderExtractExternalSymbolsDefinitionsResolvedRefsDefinitionsClosure5x1 : (PsiElement) -> Boolean {
  /**
   * The is-checks also match any subtype of either type.
   */
  override fun invoke(element: PsiElement): Boolean {
    return element is OCDeclaration || element is OCStatement
  }
}
