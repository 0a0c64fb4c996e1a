/*
 * Predicate that accepts a JavaScript PSI element only when its name is not null.
 */
package com.intellij.ml.llm.javascript.context

import com.intellij.lang.javascript.psi.JSPsiElementBase

internal object JSCodeDependencyCollectorCollectClassInheritorsClosure : (JSPsiElementBase) -> Boolean {
  override fun invoke(psiElement: JSPsiElementBase): Boolean {
    return psiElement.name != null
  }
}
