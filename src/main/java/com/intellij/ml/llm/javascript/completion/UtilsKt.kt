/*
 * Helpers for inline code completion. One re-indents multi-line suggested text to match the caret
 * line. One checks whether suggested code nearly duplicates existing child elements. One tells
 * whether an element is private. The first two strip whitespace or expand tabs before they work.
 */
package com.intellij.ml.llm.javascript.completion

import com.intellij.application.options.CodeStyle
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.xml.XmlText
import com.intellij.util.DocumentUtil
import com.intellij.util.text.EditDistance

/**
 * Matches any single whitespace character; it is used to remove all whitespace before text is
 * compared.
 */
private val regex = "[\\t\\s\\r\\n]".toRegex()

internal fun String.adjustIndent(editor: Editor): String {
  val project = editor.project ?: return this
  if (!any { it == '\n' }) {
    return this
  }
  val document = editor.document
  val indentOptions = CodeStyle.getIndentOptions(project, editor.virtualFile)
  // Takes the caret line's leading whitespace, keeps only the part before any line break and
  // expands tabs to TAB_SIZE spaces, so a line indented with a tab and two spaces becomes six
  // spaces when TAB_SIZE is 4.
  val contextIndent = DocumentUtil.getIndent(document, editor.caretModel.offset).toString().substringBefore("\n").replace("\t", " ".repeat(indentOptions.TAB_SIZE))
  return splitToSequence('\n').mapIndexed { index, line ->
    if (index == 0) {
      line
    }
    else {
      contextIndent + line.replace("\t", " ".repeat(indentOptions.TAB_SIZE))
    }
  }.joinToString("\n")
}

internal fun PsiElement.hasSimilarChildren(code: String): Boolean {
  val codeText = code.replace(regex, "")
  val childrenText = StringBuilder()
  for (c in children) {
    if (c is LeafPsiElement || c is PsiWhiteSpace || c is XmlText) {
      continue
    }
    val childText = c.text.replace(regex, "")
    // A child matches when at most 5 edits separate it from the code once all whitespace is
    // removed; for example "a(1);" against "a(2);" needs 1 edit and matches.
    if (EditDistance.optimalAlignment(codeText, childText, true, 5) <= 5) {
      return true
    }
    childrenText.append(childText)
  }
  // This also catches suggested code that spans several children, by comparing it with their
  // joined whitespace-free text.
  return EditDistance.optimalAlignment(codeText, childrenText, true, 5) <= 5
}


internal fun PsiElement.isPrivateMember(): Boolean {
  return this is JSQualifiedNamedElement && isPrivateName ||
         this is JSAttributeListOwner && attributeList?.accessType == JSAttributeList.AccessType.PRIVATE
}
