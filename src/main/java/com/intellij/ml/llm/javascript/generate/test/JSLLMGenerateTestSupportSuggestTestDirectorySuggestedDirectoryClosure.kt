/*
 * Defers asking the support object to guess a test subdirectory, starting from the element's own
 * directory, which may be null.
 */
package com.intellij.ml.llm.javascript.generate.test

import com.intellij.psi.PsiDirectory

internal class JSLLMGenerateTestSupportSuggestTestDirectorySuggestedDirectoryClosure(private val support: JSLLMGenerateTestSupport, private val elementDirectory: PsiDirectory?): () -> PsiDirectory? {
  override fun invoke(): PsiDirectory? = support.guessTestSubDirectory(elementDirectory)
}
