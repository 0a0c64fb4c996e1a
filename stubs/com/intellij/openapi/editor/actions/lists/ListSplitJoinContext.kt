// Stand-in for the host platform's ListSplitJoinContext: the language extension that puts a list's elements on separate lines or on one line.
package com.intellij.openapi.editor.actions.lists

import com.intellij.lang.LanguageExtension
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

interface ListSplitJoinContext {
  companion object {
    @JvmField
    val EXTENSION: LanguageExtension<ListSplitJoinContext> = LanguageExtension("com.intellij.listSplitJoinContext")
  }

  fun isAvailable(data: ListWithElements, mode: JoinOrSplit): Boolean

  fun extractData(context: PsiElement): ListWithElements?

  /** The text changes, each a range of the file and its new text, in the file's order. */
  fun getReplacementsForSplitting(data: ListWithElements): List<Pair<TextRange, String>>

  fun getReplacementsForJoining(data: ListWithElements): List<Pair<TextRange, String>>

  fun reformatRange(file: PsiFile, rangeToAdjust: TextRange, split: JoinOrSplit)
}
