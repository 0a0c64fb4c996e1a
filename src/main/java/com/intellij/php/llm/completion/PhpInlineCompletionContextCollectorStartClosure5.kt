/*
 * A filter predicate over PSI elements used while collecting completion context: non-block
 * elements pass the structural check, and every element must also satisfy collector.isInScope
 * relative to place.
 */
package com.intellij.php.llm.completion

import com.intellij.psi.PsiElement
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.GroupStatement
import com.jetbrains.php.lang.psi.elements.Method

internal class PhpInlineCompletionContextCollectorStartClosure5(
  private val function: Function,
  private val sortedMethods: List<Method>,
  private val collector: PhpInlineCompletionContextCollector,
  private val place: PsiElement,
) : (PsiElement) -> Boolean {
  override fun invoke(element: PsiElement): Boolean {
    // Only bodies of the current function and of the selected methods are kept
    return (element !is GroupStatement
            || element.parent == function
            || element.parent in sortedMethods
            ) && collector.isInScope(element, place)
  }
}
