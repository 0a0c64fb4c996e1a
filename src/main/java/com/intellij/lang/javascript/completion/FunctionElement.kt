/*
 * Stateless predicate that is true only for JSFunction elements, so null yields false.
 */
package com.intellij.lang.javascript.completion

import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.psi.PsiElement

internal object FunctionElement : (PsiElement?) -> Boolean {
  override fun invoke(el: PsiElement?): Boolean {
    return el is JSFunction
  }
}
