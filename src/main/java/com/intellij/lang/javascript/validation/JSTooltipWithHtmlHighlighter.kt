/*
 * Declares the ways code fragments are turned into highlighted HTML. Each method takes a flag for
 * wrapping its result in a code tag. The companion looks up the project's registered
 * implementation on every call and forwards to it, so Java callers can use static methods without
 * holding an instance.
 */
package com.intellij.lang.javascript.validation

import com.intellij.lang.Language
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

/**
 * Renders code fragments of tooltips and documentation as highlighted HTML; one instance a project.
 */
interface JSTooltipWithHtmlHighlighter {

  fun highlightTypeOrStmt(typePlainText: String, wrapWithCodeTag: Boolean): String

  fun highlightName(name: String, element: PsiElement, wrapWithCodeTag: Boolean): String

  fun highlightWithLexer(text: String, language: Language, wrapWithCodeTag: Boolean): String

  fun applyAttributes(text: String, textAttributesKey: TextAttributesKey, wrapWithCodeTag: Boolean): String

  fun wrapWithCodeTag(text: String, isBlock: Boolean): String

  companion object {
    @JvmStatic
    fun getInstance(project: Project): JSTooltipWithHtmlHighlighter =
      project.getService(JSTooltipWithHtmlHighlighter::class.java)

    @JvmStatic
    @JvmOverloads
    fun highlightTypeOrStmt(project: Project, typePlainText: String, wrapWithCodeTag: Boolean = true): String =
      getInstance(project).highlightTypeOrStmt(typePlainText, wrapWithCodeTag)

    @JvmStatic
    fun highlightName(element: PsiElement, name: String, wrapWithCodeTag: Boolean): String =
      getInstance(element.project).highlightName(name, element, wrapWithCodeTag)
  }
}
