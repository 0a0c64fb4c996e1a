/*
 * Decides, inside a read action, whether inline completion applies at the caret in a CSS file, and
 * creates a CssInlineCodeCompletionProcess if it does. The element at the caret must sit directly
 * in a ruleset list or a block. Inside a block, the caret must be at or after the end of the
 * opening brace. In every other case null is returned and no process starts.
 */
package com.intellij.ml.llm.javascript.completion.css

import com.intellij.lang.css.CSSLanguage
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcess
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageSupport
import com.intellij.openapi.application.readAction
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.css.CssBlock
import com.intellij.psi.css.CssElement
import com.intellij.psi.css.CssRulesetList
import com.intellij.psi.util.PsiUtilCore
import com.intellij.refactoring.suggested.endOffset

internal class CssInlineCompletionLanguageSupport : InlineCompletionLanguageSupport {
  /**
   * Starts as false and is never changed in this class, so isExperimental returns false.
   */
  private var isExperimental = false

  override suspend fun tryCreateCompletionProcess(context: InlineCodeCompletionContext): InlineCodeCompletionProcess? = readAction {
    val virtualFile = context.editor.virtualFile
    val file = virtualFile?.findPsiFile(context.project) ?: return@readAction null
    if (file.language is CSSLanguage) {
      val infoElement = PsiUtilCore.getElementAtOffset(file, context.offset)
      val parent = infoElement.parent
      if (parent is CssRulesetList || parent is CssBlock) {
        val block = parent as? CssBlock
        if (block != null) {
          val lBrace = block.lBrace
          // An offset before the end of the left brace means the caret is on or before the block's
          // opening brace, so completion is refused there.
          if (lBrace != null && context.offset < lBrace.endOffset) return@readAction null
        }
        return@readAction CssInlineCodeCompletionProcess(parent as CssElement, context)
      }
    }
    return@readAction null
  }

  override fun isExperimental(): Boolean = isExperimental
}
