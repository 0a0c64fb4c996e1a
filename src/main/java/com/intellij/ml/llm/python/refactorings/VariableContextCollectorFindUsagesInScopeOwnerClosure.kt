/*
 * Collects into the shared result list every Python reference expression whose reference resolves
 * to the given element, during a PSI tree walk.
 */
package com.intellij.ml.llm.python.refactorings

import com.intellij.psi.PsiElement
import com.intellij.psi.search.PsiElementProcessor
import com.jetbrains.python.psi.PyReferenceExpression
import java.util.ArrayList

internal class VariableContextCollectorFindUsagesInScopeOwnerClosure<T:PsiElement>(val element: PsiElement, val result: ArrayList<PsiElement>):PsiElementProcessor<PsiElement> {
  override fun execute(e: PsiElement): Boolean {
    if (e is PyReferenceExpression && e.reference.isReferenceTo(element)) {
      result.add(e)
    }
    // Returning true keeps the walk going, so all matches are gathered, not just the first.
    return true
  }
}
