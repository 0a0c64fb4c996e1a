/*
 * Decides, inside a read action, whether inline completion can start at the caret in a Kotlin
 * file, and builds the matching process. The element at the caret offset is classified by its
 * parent: a class body gives a class process, a block or lambda body gives a block process, and
 * any other parent gives null. The sibling just before the caret element is passed to the block
 * process as the preceding statement, or null if it is not an expression.
 */
package com.intellij.ml.llm.kotlin.completion

import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcess
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageSupport
import com.intellij.openapi.application.readAction
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.util.PsiUtilCore
import org.jetbrains.kotlin.idea.KotlinLanguage
import org.jetbrains.kotlin.idea.intentions.isExitStatement
import org.jetbrains.kotlin.psi.KtBlockExpression
import org.jetbrains.kotlin.psi.KtClassBody
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtFunctionLiteral
import org.jetbrains.kotlin.psi.psiUtil.createSmartPointer

/**
 * Provides Kotlin-specific functionality for code completion process, including PSI tree traversal.
 */
class KotlinInlineCompletionLanguageSupport : InlineCompletionLanguageSupport {

  override fun isExperimental(): Boolean = false

  override suspend fun tryCreateCompletionProcess(context: InlineCodeCompletionContext): InlineCodeCompletionProcess? {
    return readAction {
      val psiFile = context.editor.virtualFile?.findPsiFile(context.project)

      // A missing virtual file, a missing PSI file or a non-Kotlin file all fail this check, so no
      // process is created.
      if (psiFile?.language !is KotlinLanguage) {
        return@readAction null
      }

      val currentElement = PsiUtilCore.getElementAtOffset(psiFile, context.offset)
      val parent = currentElement.parent

      if (parent !is KtBlockExpression && parent !is KtFunctionLiteral) {
        return@readAction when (parent) {
          is KtClassBody -> {
            val parentClass = parent.parent as? KtClassOrObject
                              ?: return@readAction null
            return@readAction KotlinClassInlineCodeCompletionProcess(parentClass.createSmartPointer(), currentElement, context)
          }

          else -> null
        }
      }

      // An element that starts before the end of the lambda's arrow sits in the parameter list,
      // not the body, so there is no completion.
      if (parent is KtFunctionLiteral && parent.arrow != null && parent.arrow!!.textRange.endOffset > currentElement.textRange.startOffset) {
        return@readAction null
      }

      // An offset before the end of the opening brace lies outside the block's contents.
      if (parent is KtBlockExpression && parent.lBrace != null && context.offset < parent.lBrace!!.textRange.endOffset) {
        return@readAction null
      }

      val enclosingElement = parent.createSmartPointer<KtElement>()
      val statementAt = currentElement.prevSibling

      when (statementAt) {
        is KtExpression -> {
          // No completion directly after an exit statement, since code following it would be
          // unreachable.
          if (statementAt.isExitStatement()) return@readAction null
          KotlinBlockInlineCodeCompletionProcess(enclosingElement, statementAt, currentElement, context)
        }
        else -> KotlinBlockInlineCodeCompletionProcess(enclosingElement, null, currentElement, context)
      }
    }
  }

}
