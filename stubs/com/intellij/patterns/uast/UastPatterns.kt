// Stand-in for the host platform's UastPatterns: starting points for patterns on UAST nodes.
package com.intellij.patterns.uast

import com.intellij.psi.PsiLanguageInjectionHost

object UastPatterns {
  @JvmStatic
  fun callExpression(): UCallExpressionPattern = UCallExpressionPattern { true }

  /** An expression made from an element that can hold another language (a string literal). */
  @JvmStatic
  fun injectionHostUExpression(): UExpressionPattern = UExpressionPattern { it.sourcePsi is PsiLanguageInjectionHost }
}
