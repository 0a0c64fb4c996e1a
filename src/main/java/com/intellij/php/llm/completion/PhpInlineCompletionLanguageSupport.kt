/*
 * Decides whether PHP inline completion applies at the caret and which process runs. Inside a read
 * action it maps the editor file to PSI, drops non-PHP files, takes the leaf at the offset, and
 * dispatches on that leaf's parent: a group statement yields a block process, a class yields a
 * class process, and anything else yields null.
 */
package com.intellij.php.llm.completion

import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcess
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageSupport
import com.intellij.openapi.application.readAction
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiUtilCore
import com.intellij.refactoring.suggested.createSmartPointer
import com.intellij.refactoring.suggested.endOffset
import com.jetbrains.php.lang.PhpLanguage
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.GroupStatement
import com.jetbrains.php.lang.psi.elements.PhpClass

class PhpInlineCompletionLanguageSupport : InlineCompletionLanguageSupport {
  override suspend fun tryCreateCompletionProcess(context: InlineCodeCompletionContext): InlineCodeCompletionProcess? = readAction {
    val file = context.editor.virtualFile

    val psiFile = file?.findPsiFile(context.project) ?: return@readAction null
    if (psiFile.language !is PhpLanguage) return@readAction null

    val initial: PsiElement = PsiUtilCore.getElementAtOffset(psiFile, context.offset)

    return@readAction when {
      initial.parent is GroupStatement -> {
        val lbrace = initial.parent.firstChild.takeIf { PhpPsiUtil.isOfType(it, PhpTokenTypes.chLBRACE) }
        when {
          // A block qualifies when it has no leading "{" or when the caret is at or past the
          // brace's end offset; for example, a brace ending at 10 accepts offset 10 but not 9.
          lbrace == null || context.offset >= lbrace.endOffset ->
            PhpBlockInlineCodeCompletionProcess(initial.createSmartPointer(), context)
          else -> null
        }
      }
      initial.parent is PhpClass -> PhpClassInlineCodeCompletionProcess((initial.parent as PhpClass).createSmartPointer(), context)
      else -> null
    }
  }

  override fun isExperimental(): Boolean = false
}
