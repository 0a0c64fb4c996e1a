/*
 * Scores each candidate method by name through priorityProvider, one call at a time, and returns
 * the top-scored ones.
 */
package com.intellij.php.llm.completion

import com.jetbrains.php.lang.psi.elements.Method
import kotlinx.coroutines.CoroutineScope

internal class PhpInlineCompletionContextCollectorStartSortedMethodsClosure(
  private val otherMethods: List<Method>,
  private val priorityProvider: suspend (methodName: String) -> Double,
) : suspend (CoroutineScope) -> List<Method> {
  // Keeps the four methods with the lowest priority score
  override suspend fun invoke(scope: CoroutineScope): List<Method> = otherMethods.map {
    it to priorityProvider(it.name)
  }.sortedBy { it.second }.take(4).map { it.first }
}
