package com.intellij.ml.llm.intentions.chat

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.annotations.RequiresReadLock

/**
 * What a chat intention was invoked on: a part of [file] in [textRange], its [text], and the PSI
 * elements it covers.
 */
interface ChatIntentionTarget {
  val file: PsiFile

  val textRange: TextRange

  val text: String

  @Deprecated("Use selectedElements instead", ReplaceWith("selectedElements"))
  val selectedElement: PsiElement

  /**
   * By default the single selected element.
   */
  val selectedElements: List<PsiElement>
    @RequiresReadLock
    get() {
      @Suppress("DEPRECATION")
      return listOf(selectedElement)
    }
}
