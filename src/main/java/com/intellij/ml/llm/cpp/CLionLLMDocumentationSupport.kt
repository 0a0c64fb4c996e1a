package com.intellij.ml.llm.cpp

import com.intellij.ml.llm.core.LLMDocumentationSupportWithBlockComments
import com.intellij.ml.llm.runtimeErrorExplanation.endOffset
import com.intellij.ml.llm.runtimeErrorExplanation.startOffset
import com.intellij.openapi.editor.SelectionModel
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.psi.OCConceptDeclaration
import com.jetbrains.cidr.lang.psi.OCDeclaration
import com.jetbrains.cidr.lang.psi.OCFunctionDeclaration
import com.jetbrains.cidr.lang.psi.OCStructLike
import com.jetbrains.cidr.lang.util.OCElementFactory
import com.jetbrains.cidr.lang.util.OCElementUtil

class CLionLLMDocumentationSupport : LLMDocumentationSupportWithBlockComments {
  /**
   * The skeleton begins with commentStart, so once inserted it is recognised as an existing doc
   * comment on the next lookup.
   */
  override val emptyDocumentation: String = "/**\n*\n*/"

  override val commentStart: String = "/**"

  override val commentEnd: String = "*/"

  override val docFormatInstruction: String = "write doxygen"

  override fun findExampleDoc(documentationTarget: PsiElement) = null

  override fun updateDoc(documentationTarget: PsiElement, newDocText: String) {
    // `documentationTarget` is a name declarator -- in the simplest case a mere `PsiIdentifier`.
    // Thus, we should search for the owner:
    val realDocumentationTarget = locateTargetDeclaration(documentationTarget) ?: return
    // findFirstParent tests the element itself first, so a target that already is an OCDeclaration
    // is used as is; the `as?` cast guards the null result.
    val realDeclaration = PsiTreeUtil.findFirstParent(realDocumentationTarget) {
      it is OCDeclaration
    } as? OCDeclaration ?: return
    val project = realDeclaration.project
    val psiDocumentManager = PsiDocumentManager.getInstance(project)
    val documentationTargetFile = documentationTarget.containingFile ?: return
    val document = psiDocumentManager.getDocument(documentationTargetFile)
    if (document != null) psiDocumentManager.commitDocument(document) // sync the PSI with the document before editing it

    val existingDocComment: PsiElement? = extractDocCommentFromOCDeclaration(realDeclaration)

    // With no doc comment yet, the new one is inserted as a sibling directly before the
    // declaration, inside the same parent.
    if (existingDocComment == null) {
      realDeclaration.parent?.let { parent ->
        val comment = OCElementFactory.commentFromText(newDocText, parent)
        val declInserted = parent.addBefore(comment, realDeclaration)
        // addBefore returns the inserted comment; if the declaration follows it with no
        // whitespace, a newline is added so the declaration starts on its own line.
        if (declInserted.nextSibling !is PsiWhiteSpace) {
          val whitespace = OCElementFactory.newlineFromText(parent)
          parent.addAfter(whitespace, declInserted)
        }
      }
    } else {
      existingDocComment.parent?.let { parent ->
        val comment = OCElementFactory.commentFromText(newDocText, parent)
        // Replacing in place keeps the comment's position, whether it sat before the declaration
        // or inside it.
        existingDocComment.replace(comment)
      }
    }
    if (document != null) psiDocumentManager.doPostponedOperationsAndUnblockDocument(document)
  }

  private fun extractDocCommentFromOCDeclaration(realDeclaration: OCDeclaration): PsiComment? {
    // Look for an existing doc comment. Find all comments on and before the declaration.
    // No need to distinguish the comments appearing before or inside the declaration.
    val potentialExistingDocComments = OCElementUtil.getAllChildren(realDeclaration)
      .filterIsInstance<PsiComment>()
      .toMutableList()
    // Walks backwards over whitespace and comments only, stopping at the first other sibling, so
    // comments belonging to an earlier declaration are not reached.
    var prevSibling: PsiElement? = realDeclaration.prevSibling
    while (prevSibling != null) {
      when (prevSibling) {
        is PsiWhiteSpace -> {
          prevSibling = prevSibling.prevSibling
        }
        is PsiComment -> {
          potentialExistingDocComments.add(prevSibling)
          prevSibling = prevSibling.prevSibling
        }
        else -> break
      }
    }

    return potentialExistingDocComments
      .firstOrNull { testPsiCommentIsDoxygenBlockComment(it) }
  }

  private fun testPsiCommentIsDoxygenBlockComment(potentialExistingDocComment: PsiComment): Boolean {
    // A Doxygen block comment starts with `/**`.
    return potentialExistingDocComment.text.startsWith(commentStart)
  }

  override fun findNearestDocumentationTarget(element: PsiElement): PsiNameIdentifierOwner? =
    locateTargetDeclarators(element).firstOrNull()

  /**
   * A named owner is returned alone; otherwise every declarator of the declaration is listed, and
   * findNearestDocumentationTarget keeps only the first.
   */
  private fun locateTargetDeclarators(element: PsiElement): List<PsiNameIdentifierOwner> {
    val realDocTarget = locateTargetDeclaration(element) ?: return emptyList()
    if (realDocTarget is PsiNameIdentifierOwner) return listOf(realDocTarget)

    return when (realDocTarget) {
      is OCDeclaration -> realDocTarget.declarators
      else -> emptyList()
    }
  }

  internal fun isTargetDeclaration(element: PsiElement): Boolean {
    return element is OCStructLike // struct, class, union, enum
      || element is OCFunctionDeclaration // member & free
      || element is OCConceptDeclaration
  }

  private fun locateTargetDeclaration(element: PsiElement): PsiElement? {
    return PsiTreeUtil.findFirstParent(element) { isTargetDeclaration(it) }
  }

  /**
   * Both bounds are inclusive: a selection 10..20 and an element spanning 20..30 count as
   * intersecting.
   */
  private fun intersectsWithSelection(element: PsiElement, selectionStart: Int, selectionEnd: Int): Boolean {
    val e2Start = element.startOffset
    val e2End = element.endOffset

    return (selectionEnd >= e2Start) && (selectionStart <= e2End)
  }

  /**
   * The selection end offset is exclusive, hence the lookup at selectionEnd - 1: a selection 5..12
   * resolves elements at offsets 5 and 11. An empty selection returns early.
   */
  override fun findDocTargetsInSelection(root: PsiElement, selectionModel: SelectionModel): List<PsiNameIdentifierOwner> {
    if (!selectionModel.hasSelection()) return emptyList()
    val commonParent = PsiTreeUtil.findCommonParent(
      root.findElementAt(selectionModel.selectionStart) ?: return emptyList(),
      root.findElementAt(selectionModel.selectionEnd - 1) ?: return emptyList()
    ) ?: return emptyList()

    // Either "the whole" selected text is a target declaration already, or it contains some.
    if (isTargetDeclaration(commonParent) && selectionModel.containsElement(commonParent)) {
      val target = commonParent.extractDeclaratorFromOwningDecl()
      return if (target != null) listOf(target) else emptyList()
    }

    val selectionStart = selectionModel.selectionStart
    val selectionEnd = selectionModel.selectionEnd

    // Only direct children of the common parent are examined, so declarations nested deeper inside
    // them are not collected.
    return commonParent.children
      .filter {
        isTargetDeclaration(it) && intersectsWithSelection(it, selectionStart, selectionEnd)
      }
      .mapNotNull { it.extractDeclaratorFromOwningDecl() }
  }

  /**
   * For a declaration with several declarators only the first one becomes the target.
   */
  private fun PsiElement.extractDeclaratorFromOwningDecl(): PsiNameIdentifierOwner? {
    return when (this) {
      is PsiNameIdentifierOwner -> this
      is OCDeclaration -> this.declarators.firstOrNull()
      else -> null
    }
  }

  override fun getDocComment(documentationTarget: PsiElement): PsiElement? {
    // `documentationTarget` is a name declarator -- in the simplest case a mere `PsiIdentifier`.
    // Thus, we should search for the owner:
    val realDocumentationTarget = locateTargetDeclaration(documentationTarget) ?: return null
    val realDeclaration = PsiTreeUtil.findFirstParent(realDocumentationTarget) {
      it is OCDeclaration
    } as? OCDeclaration ?: return null
    return extractDocCommentFromOCDeclaration(realDeclaration)
  }

  /**
   * Returns null when there is no doc comment to process; otherwise the inlay is placed at the
   * declaration's start, which follows any comments preceding it as siblings.
   */
  override fun computeProcessingInlayOffset(documentationTarget: PsiElement): Int? {
    // `documentationTarget` is a name declarator -- in the simplest case a mere `PsiIdentifier`.
    // Thus, we should search for the owner:
    val realDocumentationTarget = locateTargetDeclaration(documentationTarget) ?: return null
    val realDeclaration = PsiTreeUtil.findFirstParent(realDocumentationTarget) {
      it is OCDeclaration
    } as? OCDeclaration ?: return null
    extractDocCommentFromOCDeclaration(realDeclaration) ?: return null
    return realDeclaration.startOffset
  }

  override fun useChatCodeContextProvider(): Boolean = true
}
