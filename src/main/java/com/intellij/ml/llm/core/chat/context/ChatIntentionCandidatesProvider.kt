package com.intellij.ml.llm.core.chat.context

import com.intellij.ml.llm.intentions.chat.SelectionTarget
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.util.PsiTreeUtil.getDepth
import com.intellij.psi.util.PsiTreeUtil.skipWhitespacesBackward
import com.intellij.psi.util.PsiTreeUtil.skipWhitespacesForward
import com.intellij.psi.util.parents
import com.intellij.psi.util.parentsOfType
import kotlin.math.max

/**
 * Represents an extension point that provides chat intention candidates for a given element at a caret position.
 *
 * @see [CodeContextProvider]
 */
interface ChatIntentionCandidatesProvider {
  /**
   * Provides a list of chat intention candidates for the given element at the caret position.
   *
   * Or returns null to give a chance for the next provider to go.
   */
  suspend fun listChatIntentionCandidates(elementAtCaret: Pointer<PsiElement>): List<Pointer<PsiElement>>?

  companion object {
    val EP_NAME = ExtensionPointName<ChatIntentionCandidatesProvider>("com.intellij.chatIntentionCandidateProvider")

    // Providers are asked in extension order and the first non-null list wins, even if empty; only
    // when all decline are named parents used.
    suspend fun listChatIntentionCandidates(elementAtCaret: Pointer<PsiElement>): List<Pointer<out PsiElement>>? {
      for (candidateProvider in EP_NAME.extensionList) {
        // A provider that throws is logged and skipped like one returning null, so one faulty
        // extension never blocks the rest.
        val candidates = runCatching {
          candidateProvider.listChatIntentionCandidates(elementAtCaret)
        }.getOrLogException(logger) ?: continue
        return candidates
      }
      return listNamedParentsOrDefault(elementAtCaret)
    }

    private suspend fun listNamedParentsOrDefault(
      elementAtCaretPointer: Pointer<PsiElement>,
      default: Pointer<PsiElement> = elementAtCaretPointer,
    ): List<Pointer<out PsiElement>>? = readAction {
      // The caret element may be gone once the pointer is resolved inside the read action; then no
      // candidates are returned.
      val elementAtCaret = elementAtCaretPointer.dereference() ?: return@readAction null // TODO proper fallback
      val smartPointerManager = SmartPointerManager.getInstance(elementAtCaret.project)
      // Name-identifier owners are preferred, plain named elements are the fallback, and the caret
      // element alone is the last resort, so the list is never empty here.
      elementAtCaret
        .parentsOfType<PsiNameIdentifierOwner>(withSelf = true)
        .ifEmpty { elementAtCaret.parentsOfType<PsiNamedElement>(withSelf = true) }
        .ifEmpty { sequenceOf(default as PsiElement) }
        .map(smartPointerManager::createSmartPsiElementPointer)
        .toList()
    }

    suspend fun adjustSelection(selection: Pointer<SelectionTarget>): Pointer<SelectionTarget>? {
      return skipWhiteSpacesAndExpandSelectionInsideCommonParent(selection)
    }

    private suspend fun skipWhiteSpacesAndExpandSelectionInsideCommonParent(
      selectionPointer: Pointer<SelectionTarget>,
    ): Pointer<SelectionTarget>? = readAction {
      val selection = selectionPointer.dereference() ?: return@readAction null

      // Whitespace at either edge is skipped so the widened range starts and ends on code, not
      // blanks.
      val rangeStartElement = selection.startElement.let { startElement ->
        // A leading whitespace is replaced by the top-most element starting after it
        if (startElement is PsiWhiteSpace) {
          skipWhitespacesForward(startElement)?.let { it.topMostParentWithSameStartInFile() } ?: startElement
        }
        else {
          startElement
        }
      }
      val rangeEndElement = selection.endElement.let { endElement ->
        // A trailing whitespace is replaced by the top-most element ending before it
        if (endElement is PsiWhiteSpace) {
          skipWhitespacesBackward(endElement)?.let { it.topMostParentWithSameEndInFile() } ?: endElement
        }
        else {
          endElement
        }
      }

      val widerRange = findWiderRangeInsideCommonParent(rangeStartElement, rangeEndElement) ?: return@readAction null

      // The same pointer is returned when nothing widened, so callers can compare by identity.
      if (widerRange == selection.textRange) selectionPointer
      else Pointer.fileRangePointer(selection.file, widerRange, ::SelectionTarget)
    }

    /**
     * Finds a range covering both elements inside their closest common parent,
     * or returns null if [left] starts after [right] ends.
     */
    private fun findWiderRangeInsideCommonParent(left: PsiElement, right: PsiElement): TextRange? {
      if (left == right) return left.textRange
      // A selection made only of whitespace can leave start past end after skipping; no range is
      // built then.
      if (left.textRange.startOffset > right.textRange.endOffset) return null // left starts after right ends

      val containingFile = left.containingFile
      // This is the same as left.parents(true).indexOf(containingFile)
      val leftDepth = getDepth(left, containingFile)
      val rightDepth = getDepth(right, containingFile)
      // Drop parents because one of the elements might be deeper in the tree than the other
      val (leftParent, rightParent) =
        left.parents(withSelf = true).drop(max(leftDepth - rightDepth, 0))
          .zip(
            right.parents(withSelf = true).drop(max(rightDepth - leftDepth, 0))
          )
          .first { (l, r) -> l.parent == r.parent }
      // Both sides reached the same ancestor, so that ancestor, widened to its top-most parent
      // with the same text, is the range.
      return if (leftParent == rightParent) {
        leftParent.topMostParentWithSameTextInFile().textRange
      }
      else {
        leftParent.textRange.union(rightParent.textRange)
      }
    }
  }
}
