// Stand-in for the host platform's CommaListSplitJoinContext: splits a comma-separated list at its brackets and commas, or joins it.
package com.intellij.openapi.editor.actions.lists

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil

abstract class CommaListSplitJoinContext : ListSplitJoinContext {
  /** The gaps a split breaks, each with the text a join leaves there: after the opening bracket, after each comma, before the closing bracket. */
  private fun gaps(data: ListWithElements): List<Pair<TextRange, String>> {
    val elements = data.elements
    val gaps = mutableListOf<Pair<TextRange, String>>()
    PsiTreeUtil.skipWhitespacesAndCommentsBackward(elements.first())?.let { gaps.add(TextRange(it.textRange.endOffset, elements.first().textRange.startOffset) to "") }
    for (i in 0 until elements.size - 1) {
      val comma = PsiTreeUtil.skipWhitespacesAndCommentsForward(elements[i])?.takeIf { isSeparator(it) } ?: continue
      gaps.add(TextRange(comma.textRange.endOffset, elements[i + 1].textRange.startOffset) to " ")
    }
    var last: PsiElement = elements.last()
    var closing = PsiTreeUtil.skipWhitespacesAndCommentsForward(last)
    if (closing != null && isSeparator(closing)) {
      last = closing
      closing = PsiTreeUtil.skipWhitespacesAndCommentsForward(closing)
    }
    if (closing != null) gaps.add(TextRange(last.textRange.endOffset, closing.textRange.startOffset) to "")
    return gaps
  }

  private fun isSeparator(element: PsiElement): Boolean = element.text == ","

  private fun ListWithElements.textOf(range: TextRange): String = range.substring(list.containingFile.text)

  override fun isAvailable(data: ListWithElements, mode: JoinOrSplit): Boolean =
    data.elements.isNotEmpty() && gaps(data).any { (range, _) -> data.textOf(range).contains('\n') == (mode == JoinOrSplit.JOIN) }

  override fun getReplacementsForSplitting(data: ListWithElements): List<Pair<TextRange, String>> =
    gaps(data).filter { (range, _) -> !data.textOf(range).contains('\n') }.map { (range, _) -> range to "\n" }

  override fun getReplacementsForJoining(data: ListWithElements): List<Pair<TextRange, String>> =
    gaps(data).filter { (range, text) -> data.textOf(range) != text }

  /** No formatter runs here: the text stays as the replacements left it. */
  override fun reformatRange(file: PsiFile, rangeToAdjust: TextRange, split: JoinOrSplit) {
  }
}
