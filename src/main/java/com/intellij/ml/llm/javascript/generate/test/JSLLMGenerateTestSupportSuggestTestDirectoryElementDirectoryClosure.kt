/*
 * Defers finding the directory that holds the element's file until invoked; yields null when no
 * directory is found.
 */
package com.intellij.ml.llm.javascript.generate.test

import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement

internal class JSLLMGenerateTestSupportSuggestTestDirectoryElementDirectoryClosure(private val elementForTests: PsiElement): () -> PsiDirectory? {
  override fun invoke(): PsiDirectory? = elementForTests.containingFile.containingDirectory
}
