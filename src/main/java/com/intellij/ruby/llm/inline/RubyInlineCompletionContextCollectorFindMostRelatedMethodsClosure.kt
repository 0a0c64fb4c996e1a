/*
 * Chooses which other methods of the same file go into the completion context, ranked by the
 * priority provider.
 */
package com.intellij.ruby.llm.inline

import com.intellij.psi.PsiFile
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod

// Orders the other methods of the original file by priority and keeps the first numberMostRelatedMethods of them.
internal class RubyInlineCompletionContextCollectorFindMostRelatedMethodsClosure(
  private val allMethods: List<RMethod>,
  private val collector: RubyInlineCompletionContextCollector,
  private val originalContainingFile: PsiFile,
  private val originalMethod: RMethod,
  private val priorityProvider: suspend (String) -> Double?,
) : suspend (CoroutineScope) -> List<RMethod> {

  /**
   * Sorting is ascending and stable: a null score sorts before any number, lower scores come
   * before higher ones, and ties keep the order of allMethods. take returns all remaining methods
   * when there are fewer than numberMostRelatedMethods.
   */
  override suspend fun invoke(scope: CoroutineScope): List<RMethod> {
    val result = allMethods
      .filter { m -> m.containingFile == originalContainingFile && m != originalMethod }
      .map { m -> Pair(m, priorityProvider(m.methodName?.name ?: "")) }
      .sortedBy { it.second }
      .take(collector.numberMostRelatedMethods)
      .map { it.first }
    return result
  }
}
