/*
 * Builds prompt context strings from earlier usages of the variables that a variable's initializer
 * uses. It keeps at most the last three such usages and groups them by their enclosing function.
 */
package com.intellij.ml.llm.kotlin.refactorings

import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtValVarKeywordOwner

internal class VariableContextCollectorCreateContextPromptUsagesOfPassedVariablesClosure(
  private val variablesInsideInitializer: List<KtValVarKeywordOwner>,
  private val variable: KtValVarKeywordOwner,
) : () -> List<String> {
  override fun invoke(): List<String> {
    // Yields an empty list when the initializer uses three or more variables. Only references that
    // end before the variable starts are kept.
    return variablesInsideInitializer
      .takeIf { it.size < 3 }
      .orEmpty()
      .flatMap { VariableContextCollector.findVariableReferences(it) }
      .filter { it.textRange.endOffset < variable.textRange.startOffset }
      .mapNotNull { VariableContextCollector.getContextForReference(it) }
      .sortedWith(VariableContextCollectorCreateContextPromptUsagesOfPassedVariablesInvokeInlinedSortedByClosure1x1())
      .takeLast(3) // consider only the last 3 usages
      .distinct()
      .groupBy { PsiTreeUtil.getParentOfType(it, KtFunction::class.java) }
      .map { (function, contexts) ->
        VariableContextCollector.createContextString(function, contexts)
      }
  }
}
