/*
 * Parses the given text inside a JSX fragment, in a new file of the given language, and returns
 * the second child of that fragment.
 */
package com.intellij.lang.javascript.frameworks.jsx.inspections

import com.intellij.lang.Language
import com.intellij.lang.javascript.psi.JSExpressionStatement
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileFactory

object JSXElementFactory {
  fun createJSXElementFromText(project: Project, language: Language, text: String): PsiElement {
    val statement = PsiFileFactory.getInstance(project).createFileFromText(language, "<>$text</>") as JSFile
    // Each cast throws ClassCastException if the text does not parse to a single expression
    // statement holding a JSX literal.
    return ((statement.statements[0] as JSExpressionStatement)
      .expression as JSXmlLiteralExpression)
      .children[1]
  }
}
