/*
 * Lists the PSI elements a chat intention may target around the caret, only in files that pass
 * isWebLLMContext. Inside one read action it walks up from the caret element, keeps the named
 * ancestors innermost first, and widens each to a larger enclosing construct. It returns smart
 * pointers to these, or null when there is nothing to choose.
 */
package com.intellij.ml.llm.javascript.context

import com.intellij.ml.llm.core.chat.context.ChatIntentionCandidatesProvider
import com.intellij.ml.llm.javascript.chat.context.isWebLLMContext
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSSourceElement
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.impl.source.tree.LeafElement
import com.intellij.psi.util.parentOfTypes
import com.intellij.psi.util.parents

class JSChatIntentionCandidatesProvider : ChatIntentionCandidatesProvider {
  override suspend fun listChatIntentionCandidates(elementAtCaret: Pointer<PsiElement>): List<Pointer<PsiElement>>? {
    return readAction {
      // A caret pointer that no longer resolves yields null, so no candidates are offered.
      val element = elementAtCaret.dereference() ?: return@readAction null
      if (!element.containingFile.isWebLLMContext()) return@readAction null

      val pointerManager = SmartPointerManager.getInstance(element.project)
      // parents(true) starts with the element itself, so a caret on a named declaration puts that
      // declaration first, followed by the enclosing named scopes going outward.
      val candidates = element.parents(true)
        .filter { it is PsiNameIdentifierOwner }
        .ifEmpty { sequenceOf(element) }
        .map {
          // A bare leaf is lifted to its nearest enclosing JS source element or expression, and
          // stays a leaf only when neither exists.
          if (it is LeafElement) {
            it.parentOfTypes(JSSourceElement::class, JSExpression::class) ?: it
          }
          else it
        }
        .map {
          // An anonymous function expression gives way to whatever getElementAssignedTo reports,
          // and is kept when that is null.
          if (it is JSFunctionExpression) {
            it.getElementAssignedTo() ?: it
          }
          else it
        }
        // a single-variable declaration is represented by its whole statement
        .map {
          val parent = it.parent
          // With `const a = 1, b = 2` the statement holds two declarations, so each JSVariable
          // stays as it is.
          if (it is JSVariable && parent is JSVarStatement && parent.declarations.size == 1) parent else it
        }
        .map { pointerManager.createSmartPsiElementPointer(it) }
        .toList()

      // nothing to choose from when the only candidate is the caret element itself
      when {
        // The pointer is dereferenced and compared with the caret element.
        candidates.size == 1 && candidates[0].dereference() == element -> null
        else -> candidates
      }
    }
  }
}
