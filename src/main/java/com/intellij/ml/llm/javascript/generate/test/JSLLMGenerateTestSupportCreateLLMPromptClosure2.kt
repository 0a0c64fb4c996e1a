package com.intellij.ml.llm.javascript.generate.test

import com.intellij.psi.PsiElement
import java.nio.file.Path

/**
 * Creates an LLM prompt for generating tests, given the testFilePath
 */
internal class JSLLMGenerateTestSupportCreateLLMPromptClosure2(private val elementForTests: PsiElement, private val testFilePath: Path) : () -> String {
  /**
   * Builds the prompt only when invoked, so the work is deferred until the caller asks for it.
   */
  override fun invoke(): String = JSTestPromptGenerator.createPrompt(elementForTests, testFilePath)
}
