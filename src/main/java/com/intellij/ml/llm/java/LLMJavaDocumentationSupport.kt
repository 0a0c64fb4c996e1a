/*
 * Supplies the Java side of an LLM documentation feature built on block comments: it sets the
 * Javadoc delimiters and empty template, finds which declarations to document from a selection or
 * the caret, writes generated Javadoc into the PSI and fixes spacing afterwards. Selection and
 * caret lookups both end in findNearestDocumentationTarget, which prefers an enclosing method over
 * other named owners. updateDoc first tries to replace an existing doc comment in the PSI. If that
 * fails, it replaces the text in the caller's range, or else inserts a new comment before the
 * target's first child.
 */
package com.intellij.ml.llm.java

import com.intellij.codeInsight.daemon.impl.CollectHighlightsUtil
import com.intellij.codeInsight.editorActions.FixDocCommentAction
import com.intellij.ml.llm.core.LLMDocumentationSupportWithBlockComments
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.editor.SelectionModel
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiDocCommentOwner
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiParserFacade
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilBase
import com.intellij.util.IncorrectOperationException
import org.jetbrains.annotations.VisibleForTesting

@VisibleForTesting
class LLMJavaDocumentationSupport : LLMDocumentationSupportWithBlockComments {
  override val emptyDocumentation: String get() = """/**
*
*/""".trimIndent()

  override val commentStart: String
    get() = "/**"
  override val commentEnd: String
    get() = "*/"
  override val docFormatInstruction: String
    get() = "write javadoc"

  override fun useChatCodeContextProvider(): Boolean = true

  /**
   * Yields null both for elements that cannot own a Javadoc and for owners that have none.
   */
  override fun getDocComment(element: PsiElement): PsiElement? {
    val commentOwner = element as? PsiDocCommentOwner
    return commentOwner?.docComment
  }

  override fun findExampleDoc(documentationTarget: PsiElement): Pair<String, String>? = null

  override fun updateDoc(editor: Editor, documentationTarget: PsiElement, documentationRange: RangeMarker?, newDocText: String): RangeMarker? {
    val project = documentationTarget.project
    val factory = JavaPsiFacade.getElementFactory(project)
    val newDocComment = factory.createDocCommentFromText(newDocText)

    try {
      val commentedDeclaration = documentationTarget as? PsiDocCommentOwner
      // An enum with no doc comment first gets an empty one, and the document is committed so the
      // PSI replace below can find it. Other classes skip this and go to the fallback.
      if (commentedDeclaration?.docComment == null && documentationTarget is PsiClass) {
        if (documentationTarget.isEnum) {
          // Add an empty doc comment for an enum
          FixDocCommentAction.generateOrFixComment(documentationTarget, documentationTarget.project, editor)
          PsiDocumentManager.getInstance(project).commitDocument(editor.document)
        }
      }

      // Null when the target is not a comment owner or still has no doc comment; throwing then
      // routes control into the text-range fallback.
      val element = commentedDeclaration?.docComment?.replace(newDocComment)
      if (element == null) {
        throw IncorrectOperationException()
      }

      // Reads the doc comment again after the replace, so the marker covers the new comment; this
      // is null if no comment is found.
      return commentedDeclaration.docComment?.textRange?.let { editor.document.createRangeMarker(it) }
    }
    catch (e: IncorrectOperationException) {
      // fallback for replacing the comment
      if (documentationRange != null) {
        // A raw text edit stands in for the failed PSI replace, and the caller's own marker is
        // handed back.
        editor.document.replaceString(documentationRange.startOffset, documentationRange.endOffset, newDocText)
        return documentationRange
      }
    }

    // put comment to the beginning of the given element
    documentationTarget.addBefore(newDocComment, documentationTarget.firstChild)
    // Inserting before the old first child makes the new comment the first child, so the marker
    // spans exactly the inserted Javadoc.
    return editor.document.createRangeMarker(documentationTarget.firstChild.textRange)
  }

  override fun findDocTargetsInSelection(root: PsiElement, selectionModel: SelectionModel): List<PsiNameIdentifierOwner> {
    // An empty list comes back when no element encloses the whole selection.
    var commonParent = CollectHighlightsUtil.findCommonParent(root, selectionModel.selectionStart, selectionModel.selectionEnd)
                       ?: return emptyList()

    if (commonParent is PsiJavaFile) {
      // A top-level child whose range equals the file minus its leading comments and whitespace is
      // treated as the real selection root.
      val commonParentTrimmedRange = getTextRangeWithoutLeadingCommentsAndWhitespaces(commonParent)
      val equalRangeElement = commonParent.children.firstOrNull { it.textRange == commonParentTrimmedRange }
      // whole java file scenario - return all relevant PsiElements in the range ignoring the comments
      if (equalRangeElement == null) {
        // Without such a child, every top-level class fully inside the selection is returned, with
        // comments ignored in the coverage check.
        val classes = commonParent.classes
        return classes.filter { selectionModel.containsWithoutComments(it) }
      }
      // selection matches a full PsiElement - continue the search from it
      commonParent = equalRangeElement
    }

    // handle fields in the (Inner)Class
    val closestNamedElement = findNearestDocumentationTarget(commonParent)
    // A non-class target is returned alone. A class the selection only partly covers yields its
    // fully selected fields and methods instead. A fully covered class is returned itself.
    return if (closestNamedElement !is PsiClass && closestNamedElement != null) listOf(closestNamedElement)
    else if (closestNamedElement == null) emptyList()
    else if (!selectionModel.containsWithoutComments(closestNamedElement)) {
      closestNamedElement.fields.filter { selectionModel.containsWithoutComments(it) } + closestNamedElement.methods.filter { selectionModel.containsWithoutComments(it) }.filterIsInstance<PsiMethod>()
    }
    else listOf(closestNamedElement)
  }

  override fun findNearestDocumentationTarget(element: PsiElement): PsiNameIdentifierOwner? {
    // Methods and classes are their own targets. Otherwise any enclosing method wins over a nearer
    // named owner, so a parameter or local variable resolves to its method.
    return if (element is PsiMethod || element is PsiClass) element as PsiNameIdentifierOwner
    else PsiTreeUtil.getParentOfType(element, PsiNameIdentifierOwner::class.java).let { nameIdentifierOwner ->
      if (nameIdentifierOwner is PsiMethod) nameIdentifierOwner
      else PsiTreeUtil.getParentOfType(element, PsiMethod::class.java)?.let { it as? PsiNameIdentifierOwner } ?: nameIdentifierOwner
    }
  }

  override fun findNearestDocumentationTargetForCaret(editor: Editor): PsiNameIdentifierOwner? {
    val element = PsiUtilBase.getElementAtCaret(editor) ?: return null
    // A non-strict lookup lets the caret element itself count as the named element.
    val closestNamedElement = PsiTreeUtil.getParentOfType(element, PsiNamedElement::class.java, false)
    val caretOffset = editor.caretModel.offset
    // At file level, the top-level class starting nearest at or after the caret is chosen. For
    // example, with the caret at 10 and classes at 5 and 40, the class at 40 wins. Null is
    // returned if no class starts at or after the caret.
    return if (closestNamedElement !is PsiJavaFile) findNearestDocumentationTarget(element)
    else {
      val namedElements = closestNamedElement.classes.filterIsInstance<PsiNameIdentifierOwner>()
      namedElements.filter { it.textRange.startOffset >= caretOffset }.minByOrNull { it.textRange.startOffset - caretOffset }
    }
  }

  override fun reformatDocumentation(editor: Editor, documentationTarget: PsiElement) {
    val docComment = getDocComment(documentationTarget) ?: return

    // Nothing is done when only whitespace follows the Javadoc.
    val nextSibling = PsiTreeUtil.skipWhitespacesForward(docComment) ?: return

    if (nextSibling is PsiComment) {
      val nextSiblingLine = editor.document.getLineNumber(nextSibling.textRange.startOffset)
      val docLine = editor.document.getLineNumber(docComment.textRange.endOffset)
      // A comment that starts on the Javadoc's last line gets a newline inserted after the Javadoc
      // so the two stay on separate lines.
      if (nextSiblingLine == docLine) {
        // Only a newline is added; the trailing comment itself stays untouched.
        val newlineElement = PsiParserFacade.getInstance(documentationTarget.project).createWhiteSpaceFromText("\n")
        documentationTarget.addAfter(newlineElement, docComment)
      }
    }
  }
}
