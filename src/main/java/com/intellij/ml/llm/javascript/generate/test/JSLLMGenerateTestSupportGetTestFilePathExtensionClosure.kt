/*
 * Picks the file extension for a generated test from the element's language dialect, checked only
 * when invoked.
 */
package com.intellij.ml.llm.javascript.generate.test

import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.JavaScriptFileType
import com.intellij.lang.javascript.TypeScriptFileType
import com.intellij.psi.PsiElement

internal class JSLLMGenerateTestSupportGetTestFilePathExtensionClosure(private val elementForTests: PsiElement ): () -> String {
  /**
   * Only elements the DialectDetector reports as TypeScript get the TypeScript default extension;
   * every other element gets the JavaScript default.
   */
  override fun invoke(): String = if (DialectDetector.isTypeScript(elementForTests)) TypeScriptFileType.INSTANCE.defaultExtension
                                   else JavaScriptFileType.INSTANCE.defaultExtension
}
