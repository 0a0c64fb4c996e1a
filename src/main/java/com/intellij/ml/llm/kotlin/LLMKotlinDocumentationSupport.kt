/*
 * Supplies the Kotlin side of LLM-generated documentation: the KDoc delimiters and empty template,
 * finding which declarations to document from a selection or the caret, writing new KDoc text into
 * the declaration, and splitting off a comment left on the KDoc's last line. Selection and caret
 * lookups both end in findNearestDocumentationTarget, which climbs the PSI tree to a function,
 * class or object, or to the nearest named element. updateDoc returns a RangeMarker over the
 * written KDoc, and reformatDocumentation later finds that same comment through getDocComment.
 */
package com.intellij.ml.llm.kotlin

import com.intellij.codeInsight.daemon.impl.CollectHighlightsUtil
import com.intellij.ml.llm.core.LLMDocumentationSupportWithBlockComments
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.editor.SelectionModel
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilBase
import com.intellij.util.IncorrectOperationException
import org.jetbrains.annotations.VisibleForTesting
import org.jetbrains.kotlin.idea.kdoc.KDocElementFactory
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtClassLikeDeclaration
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtPrimaryConstructor
import org.jetbrains.kotlin.psi.KtPsiFactory

@Suppress("UnstableApiUsage")
@VisibleForTesting
class LLMKotlinDocumentationSupport : LLMDocumentationSupportWithBlockComments {
  override val emptyDocumentation: String get() = """
      /**
      *
      */""".trimIndent()

  override val commentStart: String get() = "/**"

  override val commentEnd: String get() = "*/"

  override val docFormatInstruction: String get() = "write KDoc"

  override fun useChatCodeContextProvider(): Boolean = true

  /**
   * Non-declarations yield null, so reformatDocumentation does nothing for them.
   */
  override fun getDocComment(element: PsiElement) = (element as? KtDeclaration)?.docComment

  override fun findExampleDoc(documentationTarget: PsiElement): Pair<String, String>? = null

  override fun updateDoc(editor: Editor, documentationTarget: PsiElement, documentationRange: RangeMarker?,
                         newDocText: String): RangeMarker? {
    // Only KtDeclaration targets can hold KDoc here; anything else is rejected before any edit is
    // made.
    val declaration = documentationTarget as? KtDeclaration ?: throw IncorrectOperationException()
    val docComment = KDocElementFactory(documentationTarget.project).createKDocFromText(newDocText)
    // An existing KDoc is swapped in the PSI. Without one, a range from the caller means the text
    // is written straight into the document. Otherwise the parsed KDoc is inserted as a new first
    // child.
    declaration.docComment?.replace(docComment) ?: run {
      if (documentationRange != null) {
        editor.document.replaceString(documentationRange.startOffset, documentationRange.endOffset, newDocText)
        return documentationRange
      }
      declaration.addBefore(docComment, declaration.firstChild)
      // After addBefore, the declaration's first child is the inserted KDoc, so the marker covers
      // exactly the new comment.
      return editor.document.createRangeMarker(declaration.firstChild.textRange)
    }
    // The doc comment is read again after replace, and the result is null if the declaration no
    // longer reports one.
    return (documentationTarget as KtDeclaration).docComment?.let { editor.document.createRangeMarker(it.textRange) }
  }

  override fun findDocTargetsInSelection(root: PsiElement, selectionModel: SelectionModel): List<PsiNameIdentifierOwner> {
    // This is the innermost element whose range covers the whole selection.
    val commonParent: PsiElement? = CollectHighlightsUtil.findCommonParent(root, selectionModel.selectionStart,
                                                                           selectionModel.selectionEnd)
    if (commonParent == null) return emptyList()
    var element: PsiElement = commonParent
    // When the selection covers file-level code, a top-level child whose range matches the file's
    // range without leading comments and whitespace is used in place of the file. Otherwise every
    // top-level declaration that lies inside the selection is returned.
    if (element is KtFile) {
      val expectedRange = getTextRangeWithoutLeadingCommentsAndWhitespaces(element)
      val topLevelCommonParent = element.children.find { it.textRange == expectedRange }
      if (topLevelCommonParent != null) {
        element = topLevelCommonParent
      }
      else {
        return element.declarations.filterIsInstance<PsiNameIdentifierOwner>().filter { selectionModel.containsWithoutComments(it) }
      }
    }
    val closestNamedElement = findNearestDocumentationTarget(element)
    if (closestNamedElement == null) return emptyList()
    // A class only partly selected is not documented as a whole; its members that lie inside the
    // selection are returned instead.
    if (closestNamedElement is KtClassOrObject && !selectionModel.containsWithoutComments(closestNamedElement)) {
      return closestNamedElement.declarations
        .filterIsInstance<PsiNameIdentifierOwner>()
        .filter { selectionModel.containsWithoutComments(it) }
    }
    return listOf(closestNamedElement)
  }


  override fun findNearestDocumentationTarget(element: PsiElement): PsiNameIdentifierOwner? {
    if (element is KtNamedFunction)
      return element
    if (element is KtClassOrObject)
      return element
    val closestNamedElement = PsiTreeUtil.getParentOfType(element, PsiNameIdentifierOwner::class.java)
    if (closestNamedElement is KtNamedFunction)
      return closestNamedElement
    // For example, a property parameter like "val x: Int" in a primary constructor resolves to the
    // class that owns it. The search stops at KtClass, so a constructor found only outside the
    // class is not matched.
    val primaryConstructorClass = PsiTreeUtil.getParentOfType(closestNamedElement, KtPrimaryConstructor::class.java, false,
                                                              KtClass::class.java)
    if (primaryConstructorClass != null) {
      return PsiTreeUtil.getParentOfType(closestNamedElement, KtClassLikeDeclaration::class.java, false)
    }
    // With strict set to false, the element itself counts if it is a KtFunction, and an enclosing
    // function wins over the named element.
    return PsiTreeUtil.getParentOfType(element, KtFunction::class.java, false) ?: closestNamedElement
  }

  override fun findNearestDocumentationTargetForCaret(editor: Editor): PsiNameIdentifierOwner? {
    val element = PsiUtilBase.getElementAtCaret(editor) ?: return null
    val closestElement = PsiTreeUtil.getParentOfType(element, PsiNamedElement::class.java, false)
    val caretOffset = editor.caretModel.offset
    // At file level the nearest declaration that starts at or after the caret is used. For a caret
    // at offset 10, declarations at 5 and 40 give the one at 40, and null results if none follow.
    return when (closestElement) {
      // use closest declaration after caret, if caret is on top of the file
      is KtFile -> closestElement.declarations
        .filterIsInstance<PsiNameIdentifierOwner>()
        .filter { it.textRange.startOffset >= caretOffset }
        .minByOrNull { it.textRange.startOffset - caretOffset }
      else -> findNearestDocumentationTarget(element)
    }
  }

  override fun reformatDocumentation(editor: Editor, documentationTarget: PsiElement) {
    val docComment = getDocComment(documentationTarget) ?: return
    // If only whitespace follows the KDoc, there is nothing to separate.
    val nextSibling = PsiTreeUtil.skipWhitespacesForward(docComment) ?: return
    // A comment that starts on the same line as the KDoc ends would otherwise stay glued to it, so one
    // newline is inserted after the KDoc.
    if (nextSibling is PsiComment &&
        editor.document.getLineNumber(nextSibling.textRange.startOffset) == editor.document.getLineNumber(docComment.textRange.endOffset)) {
      documentationTarget.addAfter(KtPsiFactory(documentationTarget.project).createNewLine(1), docComment)
    }
  }
}
