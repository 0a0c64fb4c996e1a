/*
 * Wraps the language support's prompt creation as a suspend closure. It ignores the scope argument
 * and returns whatever prompt, possibly null, the support builds for the element and the target
 * test path.
 */
package com.intellij.ml.llm.intentions.internal.chat

import com.intellij.ml.llm.core.LLMGenerateTestsSupport
import com.intellij.psi.PsiElement
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path

internal class GenerateTestsIntentionInvokeAndOpenEditorPromptClosure1x1(
  private val languageSupport: LLMGenerateTestsSupport,
  private val elementForTests: PsiElement,
  private val testFilePath: Path,
) : suspend (CoroutineScope) -> String? {

  override suspend fun invoke(p1: CoroutineScope): String? {
    return languageSupport.createLLMPrompt(elementForTests, testFilePath)
  }
}
