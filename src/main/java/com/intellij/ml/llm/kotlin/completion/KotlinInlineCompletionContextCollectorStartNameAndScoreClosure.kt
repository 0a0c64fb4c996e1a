/*
 * Turns a list of candidate functions into a short ranked list, awaiting priorityProvider once per
 * eligible function name.
 */
package com.intellij.ml.llm.kotlin.completion

import kotlinx.coroutines.CoroutineScope
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtNamedFunction

// Picks up to 4 other named functions of the same file with the lowest priority score
internal class KotlinInlineCompletionContextCollectorStartNameAndScoreClosure(
  private val otherMethods: List<KtNamedFunction>,
  private val currentMethod: KtFunction,
  private val priorityProvider: (suspend (String) -> Double)
) : suspend (CoroutineScope) -> List<KtNamedFunction> {
  override suspend fun invoke(p1: CoroutineScope): List<KtNamedFunction> {
    // Nameless functions, functions from other files and the current function are dropped before
    // scoring, which keeps name!! safe. Example: scores 0.9, 0.1, 0.5, 0.3, 0.7 keep 0.1, 0.3,
    // 0.5, 0.7.
    return otherMethods
      .filter { it.name != null && it.containingFile == currentMethod.containingFile && it != currentMethod }
      .map { it to priorityProvider(it.name!!) }
      .sortedBy { it.second }.take(4).map(Pair<KtNamedFunction, Double>::first)
  }
}
