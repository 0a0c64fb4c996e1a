/*
 * Reference filter that keeps every PSI reference except those that are GoCommentReference
 * instances.
 */
package com.intellij.ml.llm.go.context

import com.goide.comments.GoCommentReference
import com.intellij.psi.PsiReference

internal object GoCodeDependencyCollectorCollectUsagesToClosure : (PsiReference) -> Boolean {
  override fun invoke(it: PsiReference): Boolean {
    return it !is GoCommentReference
  }
}
