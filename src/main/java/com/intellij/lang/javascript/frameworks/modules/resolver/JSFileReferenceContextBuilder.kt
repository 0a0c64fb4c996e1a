/*
 * Declares the factory contract for per-reference file contexts.
 */
package com.intellij.lang.javascript.frameworks.modules.resolver

import com.intellij.psi.PsiElement

interface JSFileReferenceContextBuilder {
  /**
   * Returns null when this builder has no context for the reference.
   */
  fun createFileReferenceContext(unquotedRefText: String, host: PsiElement): JSFileReferenceContext?
}
