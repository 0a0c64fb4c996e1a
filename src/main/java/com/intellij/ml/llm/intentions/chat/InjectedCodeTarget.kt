/*
 * Treats an entire PSI file as the chat intention target: its text, range and selected element are
 * all taken from the file itself.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.annotations.RequiresReadLock

data class InjectedCodeTarget(override val file: PsiFile) : ChatIntentionTarget {

  override val text: String
    @RequiresReadLock
    get() {
      // Returns the whole file text as is, not passed through indentedTrimmedSubstring as the
      // element and selection targets do.
      return file.text
    }

  override val textRange: TextRange
    @RequiresReadLock
    get() {
      return file.textRange
    }

  @Suppress("DEPRECATION")
  @Deprecated("Use selectedElements instead", ReplaceWith("selectedElements"))
  override val selectedElement: PsiElement
    get() {
      return file
    }
}
