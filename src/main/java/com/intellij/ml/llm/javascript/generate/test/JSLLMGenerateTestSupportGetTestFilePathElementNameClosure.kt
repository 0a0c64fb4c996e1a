/*
 * Defers working out the element's name until invoked; the name may be null.
 */
package com.intellij.ml.llm.javascript.generate.test

import com.intellij.psi.PsiElement

internal class JSLLMGenerateTestSupportGetTestFilePathElementNameClosure(private val elementForTests: PsiElement): () -> String? {
  /**
   * `with` brings JSTestPromptGenerator's `elementName` extension into scope so it can be called
   * on the element.
   */
  override fun invoke(): String? = with(JSTestPromptGenerator) { elementForTests.elementName() }
}
