@file:JvmName("GoLLMDocumentationSupportKt")

package com.intellij.ml.llm.go

import com.goide.psi.GoConstSpec
import com.goide.psi.GoFile
import com.goide.psi.GoFunctionDeclaration
import com.goide.psi.GoMethodDeclaration
import com.goide.psi.GoTypeDeclaration
import com.goide.psi.GoTypeSpec
import com.goide.psi.GoVarOrConstDeclaration
import com.goide.psi.GoVarOrConstSpec
import com.goide.psi.GoVarSpec
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement

/**
 * Keeps the leading run of lines whose trimmed text starts with "//", skipping blank and other
 * lines until the first comment line. For "// a\n// b\nfunc x", the result is "// a\n// b" marked
 * finished. Input with no comment lines gives an empty string, marked unfinished.
 */
internal fun parseSuggestion(suggestion: String): DocCommentData {
  val filteredLines = mutableListOf<String>()
  for (suggestionLine in suggestion.split("\n")) {
    val trimmedSuggestionLine = suggestionLine.trim()
    if (trimmedSuggestionLine.startsWith("//")) {
      filteredLines.add(suggestionLine)
    }
    // Once a comment has started, a non-blank, non-comment line ends the doc.
    else if (filteredLines.isNotEmpty() && trimmedSuggestionLine.isNotEmpty()) {
      return DocCommentData(filteredLines.joinToString(separator = "\n"), true)
    }
  }
  // The input ran out without a following code line, so more comment lines may still arrive.
  return DocCommentData(filteredLines.joinToString(separator = "\n"), false)
}

/**
 * The declarations directly in the file that can carry doc comments.
 */
internal fun GoFile.getDeclarations(): List<PsiElement> = children.filter(GoLLMDocumentationSupportDeclarationsClosure)

internal fun List<PsiElement>.getSelectedDeclarations(selectionModel: SelectionModel): List<PsiElement> =
  filter { it.intersectsElement(selectionModel) }

internal fun PsiElement.intersectsElement(selectionModel: SelectionModel): Boolean =
  textRange.intersects(TextRange(selectionModel.selectionStart, selectionModel.selectionEnd))

internal fun List<PsiComment>.deleteCommentsIfAny() = forEach { it.delete() }

/**
 * A spec that is the only one of its declaration stands for the whole declaration, so its doc goes
 * above the keyword; specs of a group stay themselves.
 */
internal fun PsiElement.orParentDeclaration(): PsiElement {
  val declaration = parent
  return when {
    this is GoTypeSpec && declaration is GoTypeDeclaration && declaration.typeSpecList.size == 1 -> declaration
    this is GoVarOrConstSpec && declaration is GoVarOrConstDeclaration && declaration.specList.size == 1 -> declaration
    else -> this
  }
}

/**
 * Doc comments are inserted before the declaration that a single spec stands for, otherwise before
 * the target itself.
 */
internal fun PsiElement.patchDocumentationAnchor(): PsiElement = orParentDeclaration()

/**
 * True for a spec inside a group of several specs, whose doc is a single line.
 */
internal fun PsiElement.hasSiblingSpecs(): Boolean = when (val declaration = parent) {
  is GoTypeDeclaration -> this is GoTypeSpec && declaration.typeSpecList.size > 1
  is GoVarOrConstDeclaration -> this is GoVarOrConstSpec && declaration.specList.size > 1
  else -> false
}

/**
 * The kind and name of the target, such as "function `Parse`"; null when it has no single name.
 */
internal fun PsiElement.getDocumentationTargetTitle(): String? = when (this) {
  is GoMethodDeclaration -> name?.let { "method `$it`" }
  is GoFunctionDeclaration -> name?.let { "function `$it`" }
  is GoTypeSpec -> name?.let { "type `$it`" }
  is GoTypeDeclaration -> typeSpecList.singleOrNull()?.getDocumentationTargetTitle()
  is GoVarSpec -> definitionList.singleOrNull()?.name?.let { "variable `$it`" }
  is GoConstSpec -> definitionList.singleOrNull()?.name?.let { "constant `$it`" }
  is GoVarOrConstDeclaration -> specList.singleOrNull()?.getDocumentationTargetTitle()
  else -> null
}
