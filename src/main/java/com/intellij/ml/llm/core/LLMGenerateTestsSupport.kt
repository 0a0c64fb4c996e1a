/*
 * Per-language test generation: pick the element from the caret, find its test file path, then
 * build the prompt for that path.
 */
package com.intellij.ml.llm.core

import com.intellij.psi.PsiElement
import java.nio.file.Path

interface LLMGenerateTestsSupport {

  fun getElementForTests(elementAtCaret: PsiElement): PsiElement?

  suspend fun getTestFilePath(elementForTests: PsiElement): Path?

  suspend fun createLLMPrompt(elementForTests: PsiElement, testFilePath: Path): String?

  val isBeta: Boolean get() = false

}
