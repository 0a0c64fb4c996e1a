/*
 * Defers asking the support object to guess a test subdirectory, starting one level above the
 * element's directory.
 */
package com.intellij.ml.llm.javascript.generate.test

import com.intellij.psi.PsiDirectory

internal class JSLLMGenerateTestSupportSuggestTestDirectorySuggestedDirectoryClosure2(private val support: JSLLMGenerateTestSupport, private val elementDirectory: PsiDirectory?): () -> PsiDirectory? {
  /**
   * The safe call passes null on when the element directory is missing; a missing parent also
   * gives null.
   */
  override fun invoke(): PsiDirectory? = support.guessTestSubDirectory(elementDirectory?.parentDirectory)
}
