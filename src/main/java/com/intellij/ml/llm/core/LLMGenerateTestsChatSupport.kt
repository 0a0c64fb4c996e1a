/*
 * Per-language hook that picks the element at the caret and builds a chat message for generating
 * its tests.
 */
package com.intellij.ml.llm.core

import com.intellij.ml.llm.core.models.openai.FormattedString
import com.intellij.psi.PsiElement

interface LLMGenerateTestsChatSupport {
  fun getElementForTests(elementAtCaret: PsiElement): PsiElement?
  suspend fun getMessageForElement(element: PsiElement): FormattedString?
}
