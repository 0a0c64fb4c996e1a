/*
 * Targets a text selection in a file and resolves it to PSI on demand: each end is widened to its
 * topmost ancestor sharing that boundary, and selectedElements returns one element, a sibling run
 * or a common parent depending on how the two ends relate.
 */
package com.intellij.ml.llm.intentions.chat

import com.intellij.ml.llm.core.chat.context.topMostParentWithSameEndInFile
import com.intellij.ml.llm.core.chat.context.topMostParentWithSameStartInFile
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.siblings
import com.intellij.psi.util.PsiUtilBase
import com.intellij.util.takeWhileInclusive
import com.intellij.util.concurrency.annotations.RequiresReadLock

/**
 * Represents an intention that has been invoked regarding a selection of [file], in the range of [textRange]
 */
data class SelectionTarget(
  override val file: PsiFile,
  override val textRange: TextRange,
) : ChatIntentionTarget {

  override val text: String
    @RequiresReadLock
    get() {
      return indentedTrimmedSubstring(textRange, file.text)
    }

  @Suppress("DEPRECATION")
  @Deprecated("Use selectedElements instead", ReplaceWith("selectedElements"))
  override val selectedElement: PsiElement
    @RequiresReadLock
    get() {
      val startElement = startElement
      // Falls back to the whole file when the two ends have no common parent.
      return PsiTreeUtil.findCommonParent(startElement, endElement) ?: startElement.containingFile
    }

  override val selectedElements: List<PsiElement>
    @RequiresReadLock
    get() {
      val startElement = startElement
      val endElement = endElement
      if (startElement === endElement) return listOf(startElement)
      // Ends under different parents cannot form a sibling run, so their common parent stands in.
      if (startElement.parent !== endElement.parent) {
        return listOf(selectedElement)
      }
      // Walks forward from the start and keeps the end element itself; selecting three statements
      // in one block yields those three statements.
      return startElement.siblings(forward = true, withSelf = true)
        .takeWhileInclusive { it !== endElement }
        .toList()
    }

  val startElement: PsiElement
    @RequiresReadLock
    get() {
      val element = PsiUtilBase.getElementAtOffset(file, textRange.startOffset)
      return element.topMostParentWithSameStartInFile()
    }

  val endElement: PsiElement
    @RequiresReadLock
    get() {
      // Looks up endOffset - 1 because endOffset is exclusive; for range 10..15 this probes offset
      // 14, the last selected character.
      val element = PsiUtilBase.getElementAtOffset(file, textRange.endOffset - 1)
      return element.topMostParentWithSameEndInFile()
    }
}
