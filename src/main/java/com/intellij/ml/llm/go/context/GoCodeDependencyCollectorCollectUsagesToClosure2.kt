/*
 * Maps a reference to the nearest top-level Go declaration enclosing it, checking the referencing
 * element itself first, or to that element when no such declaration encloses it.
 */
package com.intellij.ml.llm.go.context

import com.goide.psi.impl.GoPsiUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.parents

internal object GoCodeDependencyCollectorCollectUsagesToClosure2 : (PsiReference) -> PsiElement {
  override fun invoke(it: PsiReference): PsiElement {
    val element = it.element
    return element.parents(true).find {
      GoPsiUtil.isTopLevelDeclaration(it)
    } ?: it.element
  }
}
