/*
 * Decides whether inline completion can start at the caret in a Go file and, if it can, builds a
 * GoBlockInlineCodeCompletionProcess. All PSI lookups run inside a read action, and any failed
 * step returns null, which means no process.
 */
package com.intellij.ml.llm.go.completion

import com.goide.GoLanguage
import com.goide.psi.GoSignatureOwner
import com.goide.psi.GoStatementsHolder
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcess
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageSupport
import com.intellij.openapi.application.readAction
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilCore
import com.intellij.refactoring.suggested.createSmartPointer

class GoInlineCompletionLanguageSupport : InlineCompletionLanguageSupport {
  override suspend fun tryCreateCompletionProcess(context: InlineCodeCompletionContext): InlineCodeCompletionProcess? =
    readAction {
      val virtualFile = context.editor.virtualFile
      // Null when the editor has no virtual file, no PSI file, or a file that is not Go.
      val psiFile = virtualFile?.findPsiFile(context.project)?.takeIf { it.language is GoLanguage } ?: return@readAction null
      val initialSymbol = PsiUtilCore.getElementAtOffset(psiFile, context.offset)
      // Continues only when the element at the offset is a direct child of a statements holder,
      // such as a position between statements.
      val holder = initialSymbol.parent as? GoStatementsHolder ?: return@readAction null
      // Strict search excludes the holder itself; without an enclosing signature owner no process
      // is made.
      val parentSignatureOwner = PsiTreeUtil.getParentOfType(holder, GoSignatureOwner::class.java, true) ?: return@readAction null
      // Smart pointers let the process find these elements again after the read action ends and
      // the PSI changes.
      GoBlockInlineCodeCompletionProcess(
        initialSymbol.createSmartPointer(),
        holder.createSmartPointer(),
        parentSignatureOwner.createSmartPointer(),
        context
      )
    }

  override fun isExperimental(): Boolean = false
}
