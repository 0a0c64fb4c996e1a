package com.intellij.lang.javascript.hints

import com.intellij.lang.ecmascript6.psi.JSExportAssignment
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * Where JavaScript code vision lenses and inlay hints go: the files of JavaScript and its dialects, and in them the named
 * declarations (classes and types, functions and methods, fields, top-level variables) and export assignments.
 */
object JSCodeVisionLocations {
  /** Lines longer than this mark minified or generated code, which gets no lenses or hints. */
  private const val MAX_LINE_LENGTH = 1000

  fun acceptsFile(file: PsiFile): Boolean {
    return file.language.isKindOf(JavascriptLanguage.INSTANCE)
  }

  /** A file of JavaScript or a dialect whose text reads as written code, not minified into long lines. */
  fun acceptsFileContent(file: PsiFile?): Boolean {
    return file != null && acceptsFile(file) && file.text.lineSequence().none { it.length > MAX_LINE_LENGTH }
  }

  fun isImportantLocation(element: PsiElement): Boolean {
    return getLocationKind(element) != null
  }

  /** The element a lens at the location is about: the declaration or export assignment itself. */
  fun getNamedElementForLocation(element: PsiElement): PsiElement {
    return element
  }

  /** The kind of declaration at the location; null where no lens goes (anonymous, local to an expression, any other element). */
  fun getLocationKind(element: PsiElement): JSCodeVisionLocationKind? {
    return when (element) {
      is JSExportAssignment -> JSCodeVisionLocationKind.EXPORT
      is JSClass -> when {
        element.name == null -> null
        element is TypeScriptInterface || element is TypeScriptTypeAlias || element is TypeScriptEnum -> JSCodeVisionLocationKind.TYPE
        else -> JSCodeVisionLocationKind.CLASS
      }
      is JSFunction -> when {
        element.name == null -> null
        JSUtils.getMemberContainingClass(element as PsiElement) != null -> JSCodeVisionLocationKind.METHOD
        element is JSFunctionExpression -> null
        else -> JSCodeVisionLocationKind.FUNCTION
      }
      is JSVariable -> when {
        element.name == null -> null
        JSUtils.getMemberContainingClass(element) != null -> JSCodeVisionLocationKind.FIELD
        element.statement?.parent is PsiFile -> JSCodeVisionLocationKind.VARIABLE
        else -> null
      }
      else -> null
    }
  }
}
