// Stand-in for the host platform's VcsCodeVisionCurlyBracketLanguageContext: where a language shows the code-author lens, and the
// lines an element spans up to its closing curly bracket (whose authors the lens names).
package com.intellij.codeInsight.hints

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import java.awt.event.MouseEvent

abstract class VcsCodeVisionCurlyBracketLanguageContext {
  abstract fun isAccepted(element: PsiElement): Boolean

  abstract fun handleClick(mouseEvent: MouseEvent, editor: Editor, element: PsiElement)

  abstract fun isRBrace(element: PsiElement): Boolean

  open fun isCustomFileAccepted(file: PsiFile): Boolean = false

  /** From the element's start to the end of its last closing curly bracket; the whole element where it has none. */
  fun computeEffectiveRange(element: PsiElement): TextRange {
    val rBrace = PsiTreeUtil.collectElements(element) { it.firstChild == null && isRBrace(it) }.lastOrNull()
    return if (rBrace != null) TextRange(element.textRange.startOffset, rBrace.textRange.endOffset) else element.textRange
  }
}
