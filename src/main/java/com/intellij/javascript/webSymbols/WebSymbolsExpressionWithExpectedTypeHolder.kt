package com.intellij.javascript.webSymbols

import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor
import com.intellij.psi.PsiElement

/**
 * Interface indicating expression in template context, which has an expected type.
 */
interface WebSymbolsExpressionWithExpectedTypeHolder : PsiElement {

  /**
   * Null by default; override to supply the generic arguments applied to the attribute symbol's
   * type.
   */
  val typeSubstitutorForGenerics: JSTypeSubstitutor?
    get() = null
}
