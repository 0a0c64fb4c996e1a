/*
 * Decides whether inline completion may start at the caret of a Python file, or of one whose
 * language shows as Jupyter, and if so builds a PythonInlineCodeCompletionProcess around a smart
 * pointer to the enclosing scope. tryCreateCompletionProcess reads the PSI inside a read action
 * and requires whitespace at the offset. getCompletionContext then asks getContextElementImpl for
 * a scope, found by comparing element indents with the caret column, and isGoodScope keeps only
 * file, function, class, if/else, with, for and while scopes. A null at any step means no
 * completion process is created.
 */
package com.intellij.ml.llm.python.completion

import com.intellij.ml.llm.completion.inline.InlineCodeCompletionContext
import com.intellij.ml.llm.completion.inline.InlineCodeCompletionProcess
import com.intellij.ml.llm.completion.inline.InlineCompletionLanguageSupport
import com.intellij.openapi.application.readAction
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilCore
import com.intellij.refactoring.suggested.startOffset
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyElement
import com.jetbrains.python.psi.PyElsePart
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyForPart
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyIfPart
import com.jetbrains.python.psi.PyIndentUtil
import com.jetbrains.python.psi.PyStatement
import com.jetbrains.python.psi.PyStatementListContainer
import com.jetbrains.python.psi.PyWhilePart
import com.jetbrains.python.psi.PyWithStatement

class PythonInlineCompletionLanguageSupport : InlineCompletionLanguageSupport {
  override fun isExperimental(): Boolean = false

  /**
   * The smart pointer lets the process find the scope again after this read action ends and the
   * file is edited.
   */
  override suspend fun tryCreateCompletionProcess(context: InlineCodeCompletionContext): InlineCodeCompletionProcess? {
    return readAction {
      val virtualFile = context.editor.virtualFile
      val psiFile = virtualFile?.findPsiFile(context.project)
      val languageToCheck = psiFile?.language
      if (languageToCheck?.isKindOf(PythonLanguage.INSTANCE) == true || languageToCheck?.displayName == "Jupyter") {
        // psiFile is non-null here because the language check needed its language.
        val curElement = PsiUtilCore.getElementAtOffset(psiFile!!, context.offset)
        // Only whitespace at the offset qualifies, such as indentation or a blank line.
        if (curElement !is PsiWhiteSpace) null
        else {
          val completionContext = getCompletionContext(curElement, context) ?: return@readAction null
          val scope = completionContext.scope ?: return@readAction null
          completionContext.prevStatement
          return@readAction PythonInlineCodeCompletionProcess(scope.createSmartPointer(), context)
        }
      }
      else null
    }
  }

  data class LLMCompletionContext(val scope: PsiElement?, val prevStatement: PyStatement?)


  /**
   * A null context, or a null or unlisted scope, is rejected.
   */
  private fun isGoodScope(context: LLMCompletionContext?): Boolean {
    if (context == null) return false
    return when (val scope = context.scope) {
      is PyFile -> true
      is PyFunction, is PyClass -> true
      is PyIfPart, is PyElsePart -> true
      is PyWithStatement -> true
      is PyForPart, is PyWhilePart -> true
      else -> return false
    }
  }

  private fun getCompletionContext(initial: PsiElement, context: InlineCodeCompletionContext): LLMCompletionContext? {
    val completionContext: LLMCompletionContext? = getContextElementImpl(initial, context)
    if (!isGoodScope(completionContext)) {
      return null
    }
    return completionContext
  }

  /**
   * Walks up from the element before the caret until the indent no longer exceeds the caret column
   * and picks the enclosing scope for the completion.
   */
  private fun getContextElementImpl(initial: PsiElement, context: InlineCodeCompletionContext): LLMCompletionContext? {
    val curElement = initial ?: return null
    val prevElement = curElement.containingFile.findElementAt(curElement.startOffset - 1)
    // Caret column within its visual line: an offset of 108 with a line start of 100 gives 8.
    val caretIndent = context.editor.caretModel.offset - context.editor.caretModel.visualLineStart
    var prevSibling = prevElement?.parent
    // Climbs the ancestors of the preceding element while their indent is wider than the caret
    // column.
    while (prevSibling != null && PyIndentUtil.getElementIndent(prevSibling).length > caretIndent) {
      prevSibling = prevSibling.parent
    }
    if (prevSibling == null) return null
    // The caret is indented deeper than this element, so the element itself becomes the scope; a
    // non-PyElement casts to null and isGoodScope later rejects it.
    if (PyIndentUtil.getElementIndent(prevSibling).length < caretIndent) return LLMCompletionContext(prevSibling as? PyElement, null)

    // Equal indent means the caret sits beside this statement; the search is non-strict, so
    // prevSibling itself may match.
    val statement = PsiTreeUtil.getParentOfType(prevSibling, PyStatement::class.java, false)
    val contextElement = if (statement != null) {
      // The scope is the nearest strictly enclosing statement-list container, falling back to the
      // file.
      PsiTreeUtil.getParentOfType(statement, PyStatementListContainer::class.java, true) ?: initial.containingFile
    }
    else initial.containingFile

    return LLMCompletionContext(contextElement as? NavigatablePsiElement, statement)
  }

}
