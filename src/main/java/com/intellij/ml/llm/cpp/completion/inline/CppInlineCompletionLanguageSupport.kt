/*
 * Decides whether inline completion may start at the caret in a C/C++ editor. Inside a read action
 * it resolves the editor's file to PSI, rejects other languages and any caret not on whitespace,
 * and then walks up to the nearest ancestor of one of the context-holder types. That ancestor is
 * wrapped in a smart pointer and handed to the completion process. Any failed step returns null,
 * which means no completion is offered.
 */
package com.intellij.ml.llm.cpp.completion.inline

import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcess
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageSupport
import com.intellij.openapi.application.readAction
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilCore
import com.intellij.refactoring.suggested.createSmartPointer
import com.jetbrains.cidr.lang.OCLanguage
import com.jetbrains.cidr.lang.psi.OCConceptDeclaration
import com.jetbrains.cidr.lang.psi.OCElement
import com.jetbrains.cidr.lang.psi.OCFunctionDeclaration
import com.jetbrains.cidr.lang.psi.OCStatement
import com.jetbrains.cidr.lang.psi.OCStructLike
import kotlin.reflect.KClass

class CppInlineCompletionLanguageSupport : InlineCompletionLanguageSupport {

  companion object {
    /**
     * The order of this list has no effect. Each ancestor is tested against every type, so the
     * nearest match wins: whitespace inside a statement in a function body picks the statement,
     * not the function.
     */
    internal val LOCAL_CODE_CONTEXT_HOLDERS: List<KClass<out OCElement>> = listOf(
      OCStatement::class,
      OCFunctionDeclaration::class,
      OCStructLike::class,
      OCConceptDeclaration::class,
    )
  }

  override suspend fun tryCreateCompletionProcess(context: InlineCodeCompletionContext): InlineCodeCompletionProcess? {
    return readAction {
      val virtualFile = context.editor.virtualFile
      val psiFile = virtualFile?.findPsiFile(context.project) ?: return@readAction null
      if (psiFile.language !is OCLanguage) return@readAction null

      // completion is triggered only in whitespace
      val elementAtOffset = PsiUtilCore.getElementAtOffset(psiFile, context.offset)
      if (elementAtOffset !is PsiWhiteSpace) return@readAction null

      // If no ancestor up to the file matches, there is no local context, so completion is
      // refused.
      val statementElement = PsiTreeUtil.findFirstParent(elementAtOffset) { element ->
        LOCAL_CODE_CONTEXT_HOLDERS.any { it.isInstance(element) }
      } ?: return@readAction null

      // A smart pointer lets the process find the element again after the PSI is reparsed.
      val contextElementPointer = statementElement.createSmartPointer()
      CppInlineCodeCompletionProcess(contextElementPointer, elementAtOffset, context)
    }
  }

}
