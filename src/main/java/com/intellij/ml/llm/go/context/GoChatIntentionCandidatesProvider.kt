/*
 * Builds the list of enclosing Go PSI elements that a chat AI action could target from the caret,
 * ordered from innermost outward. Selectable ancestors are paired with the next selectable
 * ancestor, and shouldPreferedOver drops a candidate when that ancestor covers it anyway: a
 * parenthesized wrapper, identical text, a nested reference, a called function, or a lone spec in
 * its declaration. The outermost candidate is always kept. The work runs inside a read action and
 * returns smart pointers, or null when nothing qualifies.
 */
package com.intellij.ml.llm.go.context

import com.goide.GoLanguage
import com.goide.psi.GoCallExpr
import com.goide.psi.GoCaseClause
import com.goide.psi.GoConstraintElem
import com.goide.psi.GoConstraintTerm
import com.goide.psi.GoExpression
import com.goide.psi.GoFieldDeclaration
import com.goide.psi.GoFieldDefinition
import com.goide.psi.GoImportDeclaration
import com.goide.psi.GoImportSpec
import com.goide.psi.GoNamedElement
import com.goide.psi.GoPackageClause
import com.goide.psi.GoParenthesesExpr
import com.goide.psi.GoReferenceExpression
import com.goide.psi.GoStatement
import com.goide.psi.GoTopLevelDeclaration
import com.goide.psi.GoTypeDeclaration
import com.goide.psi.GoTypeParamDefinition
import com.goide.psi.GoTypeParameterDeclaration
import com.goide.psi.GoTypeSpec
import com.goide.psi.GoVarOrConstDeclaration
import com.goide.psi.GoVarOrConstDefinition
import com.goide.psi.GoVarOrConstSpec
import com.intellij.ml.llm.core.chat.context.ChatIntentionCandidatesProvider
import com.intellij.model.Pointer
import com.intellij.openapi.application.readAction
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.util.parents
import com.intellij.util.containers.sequenceOfNotNull

class GoChatIntentionCandidatesProvider : ChatIntentionCandidatesProvider {
  override suspend fun listChatIntentionCandidates(elementAtCaret: Pointer<PsiElement>): List<Pointer<PsiElement>>? = readAction {
    // Returns null when the pointer no longer resolves to an element.
    val element = elementAtCaret.dereference() ?: return@readAction null
    if (element.language !is GoLanguage) return@readAction null
    val smartHolder = SmartPointerManager.getInstance(element.project)
    // Lazy sequence from the caret element up to the file root, innermost first.
    val possibleCandidates = element.parents(withSelf = true).filter { it.canBeSelectedForAIAction() }

    // The outermost candidate has no parent in zipWithNext, so it is appended separately and never
    // dropped.
    val topLevelCandidate = possibleCandidates.lastOrNull()
    // Drop a candidate when its parent is the better choice
    val filteredCandidatesBelowTopLevel = possibleCandidates.zipWithNext().filterNot { (candidate, parent) -> parent.shouldPreferedOver(candidate) }.map { it.first }

    // Example: for `(a)`, the pair (reference `a`, parentheses) drops `a`, so the parentheses stay
    // as the innermost choice.
    val candidates = filteredCandidatesBelowTopLevel + sequenceOfNotNull(topLevelCandidate)
    // The result is empty, and therefore null, when no ancestor passes canBeSelectedForAIAction.
    return@readAction candidates.map(smartHolder::createSmartPsiElementPointer).toList().ifEmpty { null }
  }
}

/**
 * Admits named elements plus declarations, specs, statements, clauses, constraints and
 * expressions.
 */
private fun PsiElement.canBeSelectedForAIAction(): Boolean {
  return this is GoNamedElement
         || this is GoFieldDeclaration // GoFieldDeclaration is not a GoNamedElement
         || this is GoVarOrConstSpec // GoVarOrConstSpec is not a GoNamedElement
         || this is GoTopLevelDeclaration
         || this is GoImportDeclaration
         || this is GoPackageClause
         || this is GoConstraintTerm
         || this is GoConstraintElem
         || this is GoTypeParameterDeclaration
         || this is GoStatement
         || this is GoCaseClause
         || this is GoExpression
}

/**
 * The receiver is the parent, and a true result removes the candidate.
 */
private fun PsiElement.shouldPreferedOver(candidate: PsiElement): Boolean {
  return this is GoParenthesesExpr
         || candidate.hasSameTextAsParent(this)
         || candidate.isNestedReferenceExpressionIn(this)
         || candidate.isFunctionInFunctionCall(this)
         || candidate.isOnlySpecInDeclaration(this)
}

/**
 * An element starting at offset 0 with the parent's length spans exactly the same text, so
 * offering both would repeat one range.
 */
private fun PsiElement.hasSameTextAsParent(parent: PsiElement): Boolean {
  return this.startOffsetInParent == 0 && parent.textLength == this.textLength
}

/**
 * Only the outermost of consecutive reference expressions survives, so a qualifier inside a longer
 * reference is skipped.
 */
private fun PsiElement.isNestedReferenceExpressionIn(parent: PsiElement): Boolean {
  return this is GoReferenceExpression && parent is GoReferenceExpression
}

/**
 * In `foo(x)` the callee `foo` is dropped in favour of the whole call.
 */
private fun PsiElement.isFunctionInFunctionCall(parent: PsiElement): Boolean {
  return parent is GoCallExpr && parent.expression == this
}

/**
 * A null or multi-item list gives false. `type A int` drops its spec, while each spec in `type (A
 * int; B int)` stays.
 */
private fun PsiElement.isOnlySpecInDeclaration(parent: PsiElement): Boolean {
  return when (this) {
    is GoTypeSpec -> parent is GoTypeDeclaration && parent.typeSpecList?.size == 1
    is GoTypeParamDefinition -> parent is GoTypeParameterDeclaration && parent.typeParamDefinitionList?.size == 1
    is GoVarOrConstDefinition -> parent is GoVarOrConstSpec && parent.definitionList?.size == 1
    is GoVarOrConstSpec -> parent is GoVarOrConstDeclaration && parent.specList?.size == 1
    is GoFieldDefinition -> parent is GoFieldDeclaration && parent.fieldDefinitionList?.size == 1
    is GoImportSpec -> parent is GoImportDeclaration && parent.importSpecList?.size == 1
    else -> false
  }
}
