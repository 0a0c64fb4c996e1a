/*
 * Defers looking up the file that contains the element until invoked, returning null when there is
 * none.
 */
package com.intellij.ml.llm.javascript.generate.test

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

internal class JSLLMGenerateTestSupportGetTestFilePathContainingFileClosure(private val elementForTests: PsiElement): () -> PsiFile? {
  override fun invoke(): PsiFile? = elementForTests.containingFile
}
