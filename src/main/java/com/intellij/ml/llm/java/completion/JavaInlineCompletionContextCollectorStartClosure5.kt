/*
 * Selects other methods from the current method's file to use as completion context. It keeps only
 * methods that share the current method's containing file, are not the current method, and have
 * bodies under 400 tokens. The suspending provider then scores each remaining method by its name.
 */
package com.intellij.ml.llm.java.completion

import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageContextCollector
import com.intellij.psi.PsiMethod
import kotlinx.coroutines.CoroutineScope

/**
 * Picks up to four short methods from the current file, ordered by the priority given by [priorityProvider].
 */
internal class JavaInlineCompletionContextCollectorStartClosure5(private val otherMethods: Array<PsiMethod>,
                                                                private val currentMethod: PsiMethod,
                                                                private val processor: InlineCompletionLanguageContextCollector.Processor,
                                                                private val priorityProvider: suspend (String) -> Double)
  : suspend (CoroutineScope) -> List<PsiMethod> {
  /**
   * Sorting is ascending, so the four lowest scores win: scores 0.9, 0.1, 0.5, 0.3, 0.7 keep 0.1,
   * 0.3, 0.5, 0.7. A method without a body is measured as an empty string.
   */
  override suspend fun invoke(scope: CoroutineScope): List<PsiMethod> {
    return otherMethods.filter { it.containingFile == currentMethod.containingFile }
      .filter { it != currentMethod }
      .filter { processor.tokenizer.count(it.body?.text ?: "") < 400 }
      .map { it to priorityProvider(it.name) }
      .sortedBy { it.second }.take(4)
      .map { it.first }
  }
}
