/*
 * Adapts the LLM documentation feature to Ruby: it asks the model for YARD docs, cuts each reply
 * down to its leading block of '#' comment lines, and writes that block above a method, class,
 * module or attribute. parseSuggestion backs both buildDocFromSuggestion and containsCompleteDoc,
 * so a reply counts as complete once a non-blank, non-comment line follows at least one comment
 * line. updateDoc replaces the target's existing comments, whose span computeDocRange reports, and
 * findNearestDocumentationTarget picks the target by walking up from an element.
 */
package com.intellij.ruby.llm

import com.intellij.ml.llm.core.LLMDocumentationSupport
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import com.intellij.util.CommonProcessors
import com.intellij.util.concurrency.annotations.RequiresReadLock
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.AttributeFakePsiElement
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil
import org.jetbrains.plugins.ruby.ruby.lang.psi.RMethodWithPossibleInlineVisibilityModifier
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyAttrCallType
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes

internal class LLMRubyDocumentationSupport : LLMDocumentationSupport {
  override val docFormatInstruction: String get() = "write YARD documentation"

  override fun buildDocFromSuggestion(suggestion: String): String = parseSuggestion(suggestion).docCode

  override fun useChatCodeContextProvider(): Boolean = true

  /**
   * Comment lines are kept untrimmed; blank or code lines before the first comment are skipped.
   * Example: "x\n# a\n\n# b\ndef f" yields "# a\n# b" with isFinished true, because "def f"
   * follows a comment.
   */
  private fun parseSuggestion(suggestion: String): DocCommentData {
    val suggestionLines = suggestion.split("\n")
    val filteredLines = mutableListOf<String>()
    for (suggestionLine in suggestionLines) {
      val trimmedSuggestionLine = suggestionLine.trim()
      if (trimmedSuggestionLine.startsWith("#")) {
        filteredLines.add(suggestionLine)
      }
      else {
        if (filteredLines.isNotEmpty() && trimmedSuggestionLine.isNotEmpty()) {
          return DocCommentData(filteredLines.joinToString(separator = "\n"), true)
        }
        else {
          continue
        }
      }
    }

    // Reached when no code line follows the comments, so more doc may still arrive; with no
    // comments at all this gives an empty string and false.
    return DocCommentData(filteredLines.joinToString(separator = "\n"), false)
  }

  override fun containsCompleteDoc(suggestion: String): Boolean = parseSuggestion(suggestion).isFinished

  override fun findExampleDoc(documentationTarget: PsiElement): kotlin.Pair<String, String>? = null

  override fun updateDoc(documentationTarget: PsiElement, newDocText: String) {
    val currentComments = RubyCommentsUtil.getPsiComments(documentationTarget)
    val newComments = RubyElementFactory.createPsiComments(documentationTarget.project, newDocText)

    if (currentComments.isNotEmpty()) {
      // The whole run from first to last old comment is removed in one call on the first comment's
      // parent.
      currentComments.first().parent.deleteChildRange(currentComments.first(), currentComments.last())
    }
    // For a method with an inline visibility modifier, the anchor is the visibility call, so the
    // doc lands above the modifier rather than between it and the method; for an attribute element
    // it is its declaration, and the !! throws when none is found.
    var anchor = documentationTarget
    if (documentationTarget is RMethod) {
      anchor = RMethodWithPossibleInlineVisibilityModifier.from(documentationTarget)?.visibilityCall ?: documentationTarget
    }
    else if (documentationTarget is AttributeFakePsiElement) {
      anchor = RubyPsiUtil.getDeclaration(documentationTarget)!!
    }

    anchor.parent.addRangeBefore(newComments.first, newComments.second, anchor)

    // Syncs the document with the PSI edits just made, so the editor text reflects the new
    // comments.
    val psiDocumentManager = PsiDocumentManager.getInstance(documentationTarget.project)
    psiDocumentManager.getDocument(documentationTarget.containingFile)?.let {
      psiDocumentManager.doPostponedOperationsAndUnblockDocument(it)
    }
  }

  /**
   * The nearest enclosing RMethod, RModule or RClass wins; a string or symbol argument of an
   * attribute call on the way up resolves to the first element that call defines for it, cast to
   * PsiNameIdentifierOwner. Returns null once the parents run out.
   */
  override fun findNearestDocumentationTarget(element: PsiElement): PsiNameIdentifierOwner? {
    var element: PsiElement? = element
    while (element != null) {
      when (element) {
        is RMethod, is RModule, is RClass -> return element
      }

      if (RubyPsiUtil.isSimpleStringOrSymbol(element)) {
        val call = RCallNavigator.getByRArgument(element)
        if (call != null && call.callType is RubyAttrCallType) {
          val processor = CommonProcessors.FindFirstProcessor<PsiElement>()
          RubyCallTypes.processElementsAtArgument(call, element, element, processor)
          if (processor.isFound) {
            return processor.foundValue as PsiNameIdentifierOwner
          }
        }
      }
      element = element.parent
    }
    return null
  }

  override fun findDocTargetsInSelection(root: PsiElement, selectionModel: SelectionModel): List<PsiNameIdentifierOwner> = emptyList()

  @RequiresReadLock
  override fun computeDocRange(documentationTarget: PsiElement): TextRange {
    val currentComments = RubyCommentsUtil.getPsiComments(documentationTarget)
    return if (currentComments.isEmpty()) TextRange.EMPTY_RANGE
    else TextRange.create(currentComments.first().startOffset, currentComments.last().endOffset)
  }

  /**
   * Pairs the extracted comment text with whether a code line came after it.
   */
  private data class DocCommentData(val docCode: String, val isFinished: Boolean)
}
