package com.intellij.ml.llm.javascript.generate.test

import com.intellij.psi.PsiDirectory
import kotlinx.coroutines.CoroutineScope

/**
 * Returns the suggested directory without doing any asynchronous work.
 */
internal class JSLLMGenerateTestSupportSuggestTestDirectoryClosure2(private val suggestedDirectory: PsiDirectory?) : suspend (CoroutineScope) -> PsiDirectory? {
  /**
   * The scope is ignored; the directory fixed at construction is returned, possibly null.
   */
  override suspend fun invoke(scope: CoroutineScope): PsiDirectory? = suggestedDirectory
}
