/*
 * Defines a per-language contract for generating documentation with a language model.
 * Implementations supply prompt instructions, pull a doc block out of a model suggestion, find the
 * element to document from a caret, offset or selection, and write the result back. Many members
 * have defaults that return empty, null or fixed values, so a language overrides only what it
 * needs. Targets are located through findNearestDocumentationTarget, text is written through
 * updateDoc, and the feedback inlay offset is derived from computeDocRange, which must run under a
 * read lock.
 */
package com.intellij.ml.llm.core

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.util.PsiUtilBase
import com.intellij.refactoring.suggested.startOffset
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.concurrency.annotations.RequiresWriteLock

interface LLMDocumentationSupport {

  val docFormatInstruction: String
  val parameterTagInstruction: String
    get() = "use @param tag"

  val returnTagInstruction: String
    get() = "use @return tag"

  val emptyDocumentation: String?
    get() = null

  val isIntentionEnabled: Boolean
    get() = true

  fun getDocumentationFormatInstruction(documentationTarget: PsiElement): String {
    return ""
  }

  /**
   * Some languages might need additional formatting for documentation
   */
  @RequiresWriteLock
  fun reformatDocumentation(documentationTarget: PsiElement) {}

  /**
   * Some languages might need additional formatting for documentation.
   * In this case they have to override this method
   */
  @RequiresWriteLock
  fun reformatDocumentation(editor: Editor, documentationTarget: PsiElement) {
    // Delegates to the editor-free overload, so a language that needs no editor can override only
    // that one.
    reformatDocumentation(documentationTarget)
  }


  fun getDocumentationTargetText(documentationTarget: PsiElement): String {
    return documentationTarget.text
  }

  fun buildDocFromSuggestion(suggestion: String): String
  fun containsCompleteDoc(suggestion: String): Boolean

  fun findExampleDoc(documentationTarget: PsiElement): Pair<String, String>?

  /**
   * Writes new documentation [newDocText] to the provided [documentationTarget].
   */
  fun updateDoc(editor: Editor, documentationTarget: PsiElement, documentationRange: RangeMarker?, newDocText: String): RangeMarker? {
    // By default the editor and the given range are ignored, text goes through the two-argument
    // overload, and null is returned, so callers get no marker for the new text unless this is
    // overridden.
    updateDoc(documentationTarget, newDocText)
    return null
  }

  /**
   * Does nothing by default, so without an override no text is written at all.
   */
  fun updateDoc(documentationTarget: PsiElement, newDocText: String) {}

  fun computeTargetRangesForEditor(editor: Editor): List<Pair<TextRange, TextRange>> = emptyList()

  @RequiresReadLock
  fun computeDocRange(documentationTarget: PsiElement): TextRange

  fun findNearestDocumentationTarget(element: PsiElement): PsiElement?

  fun findNearestDocumentationTargetForCaret(editor: Editor): PsiElement? = PsiUtilBase.getElementAtCaret(editor)?.let { findNearestDocumentationTarget(it) }

  /**
   * findElementAt returns null when no element lies at the offset, and then no target is searched
   * for.
   */
  fun findNearestDocumentationTargetForOffset(file: PsiFile, offset: Int): PsiElement? = file.findElementAt(offset)?.let { findNearestDocumentationTarget(it) }

  fun findDocTargetsInSelection(root: PsiElement, selectionModel: SelectionModel): List<PsiElement>

  fun SelectionModel.containsElement(element: PsiElement): Boolean {
    // Inclusive at both ends: an element whose range equals the selection counts as contained,
    // while partial overlap does not.
    return selectionStart <= element.textRange.startOffset && element.textRange.endOffset <= selectionEnd
  }

  fun useChatCodeContextProvider(): Boolean = false

  @RequiresReadLock
  fun computeFeedbackInlayOffset(documentationTarget: PsiElement): Int? {
    val docRange = computeDocRange(documentationTarget)
    // An empty doc range means there is no documentation, so no inlay is placed. Otherwise the
    // inlay goes right after the doc; for example, a doc spanning 10..40 gives offset 40.
    return if (docRange.isEmpty) null else docRange.endOffset
  }

  fun computeProcessingInlayOffset(documentationTarget: PsiElement): Int? = null

  fun tryRestoreTarget(editor: Editor, documentationTargetPointer: SmartPsiElementPointer<PsiElement>) : PsiElement? {
    return null
  }

  fun getCustomInstruction(documentationTarget: PsiElement): String? {
    return null
  }

  fun getTextRangeWithoutLeadingCommentsAndWhitespaces(element: PsiElement): TextRange {
    // Takes the first direct child that is not a comment, not whitespace and not empty, so a
    // leading doc comment is skipped. If no child qualifies, the element itself is used.
    val childWithoutComment = SyntaxTraverser.psiApi().children(element).firstOrNull { psiElement ->
      when {
        psiElement is PsiComment || psiElement is PsiWhiteSpace -> false
        psiElement.textRange == null || psiElement.textRange.isEmpty -> false
        else -> true
      }
    } ?: element

    return if (childWithoutComment.textRange == null) {
      TextRange.create(element.textRange.startOffset, element.textRange.endOffset)
    }
    else {
      // The end is always the element's own end. For example, a method at 0..80 whose code starts
      // at 25 after its doc comment gives 25..80.
      TextRange.create(childWithoutComment.startOffset, element.textRange.endOffset)
    }
  }

  fun SelectionModel.containsWithoutComments(element: PsiElement): Boolean {
    // An element without a range cannot lie inside any selection.
    if (element.textRange == null) {
      return false
    }
    // Leading comments are dropped first, so a selection covering only the code of a declaration,
    // without its doc comment, still counts as containing it.
    val elementWithoutCommentRange = getTextRangeWithoutLeadingCommentsAndWhitespaces(element)
    return selectionStart <= elementWithoutCommentRange.startOffset && elementWithoutCommentRange.endOffset <= selectionEnd
  }
}
