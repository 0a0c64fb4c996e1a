/*
 * Element processor that adds each JavaScript reference resolving to one named element to a list
 * the caller supplies and later reads.
 */
package com.intellij.ml.llm.javascript.refactorings

import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.progress.ProgressManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.search.PsiElementProcessor
import java.util.ArrayList

internal class JSVariableContextCollectorFindUsagesInScopeClosure(
  private val namedElement: PsiNamedElement,
  private val result: ArrayList<PsiElement>
) : PsiElementProcessor<PsiElement> {
  override fun execute(e: PsiElement): Boolean {
    // Lets a cancelled background task stop a long walk at any element.
    ProgressManager.checkCanceled()
    if (e is JSReferenceExpression) {
      if (e.isReferenceTo(namedElement)) {
        result.add(e)
      }
    }
    // Returning true keeps the walk going after every element, whether or not it matched.
    return true
  }
}
