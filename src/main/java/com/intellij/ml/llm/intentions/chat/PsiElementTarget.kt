/*
 * Targets a single PSI element: the file, range and text are all derived on demand from that
 * element, so each read needs the read lock and reflects the current tree.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.annotations.RequiresReadLock

/**
 * Represents an intention that has been invoked regarding a [selectedElement]
 */
data class PsiElementTarget(@Suppress("DEPRECATION") @Deprecated("Use selectedElements instead", ReplaceWith("selectedElements")) override val selectedElement: PsiElement) :
  ChatIntentionTarget {

  override val text: String
    @RequiresReadLock
    get() {
      // Slices the element's range out of the containing file's text via indentedTrimmedSubstring.
      return indentedTrimmedSubstring(textRange, file.text)
    }

  override val file: PsiFile
    @RequiresReadLock
    get() {
      return selectedElement.containingFile
    }

  override val textRange: TextRange
    @RequiresReadLock
    get() {
      return selectedElement.textRange
    }
}
