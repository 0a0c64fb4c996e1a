/*
 * Decides under a read action whether inline completion can start at the caret in a Java file, and
 * which process runs it. It looks at the parent of the leaf element at the offset. Inside a code
 * block it returns a block process, directly in a class it returns a class process, and otherwise
 * it returns null.
 */
package com.intellij.ml.llm.java.completion

import com.intellij.lang.java.JavaLanguage
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcess
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcessBase
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageSupport
import com.intellij.openapi.application.readAction
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiCodeBlock
import com.intellij.psi.PsiIfStatement
import com.intellij.psi.PsiStatement
import com.intellij.psi.util.PsiUtilCore
import com.siyeh.ig.psiutils.ControlFlowUtils

class JavaInlineCompletionLanguageSupport : InlineCompletionLanguageSupport {
  override fun isExperimental(): Boolean = false

  override suspend fun tryCreateCompletionProcess(context: InlineCodeCompletionContext): InlineCodeCompletionProcess? {
    return readAction<InlineCodeCompletionProcessBase?> {
      val psiFile = context.editor.virtualFile?.findPsiFile(context.project)
      if (psiFile != null && psiFile.language is JavaLanguage) {
        val initialElement = PsiUtilCore.getElementAtOffset(psiFile, context.offset)
        var element = initialElement.parent
        if (element is PsiIfStatement) {
          val rParenth = element.rParenth
          if (rParenth != null && initialElement.textRange.startOffset >= rParenth.textRange.endOffset) {
            element = element.parent
          }
        }
        if (element is PsiIfStatement) return@readAction null
        if (element is PsiCodeBlock) {
          val lBrace = element.lBrace
          // An offset before the end of the opening brace is outside the block body.
          if (lBrace != null && context.offset < lBrace.textRange.endOffset) return@readAction null
          // Right after a statement, completion is offered only if that statement can complete
          // normally, so code after a return or throw gets nothing.
          val prev = initialElement.prevSibling
          if (prev is PsiStatement) {
            if (ControlFlowUtils.statementMayCompleteNormally(prev)) {
              return@readAction JavaBlockInlineCodeCompletionProcess(element, prev, initialElement, context)
            }

            return@readAction null
          }
          else {
            return@readAction JavaBlockInlineCodeCompletionProcess(element, null, initialElement, context)
          }
        }
        else if (element is PsiClass) {
          return@readAction JavaClassInlineCodeCompletionProcess(element, initialElement, context)
        }
      }

      // Files that have no PSI, non-Java files, and any other parent element end here with null.
      null
    }
  }
}
