/*
 * Supplies comma-list split and join editing for JavaScript and TypeScript lists. extractData
 * tries each registered list kind in registration order, finds the nearest enclosing element of
 * that kind, and returns it with its items when there is at least one. reformatRange delegates
 * joining to the base class but reformats the whole range with code style when splitting. The
 * registry is filled once in the companion's init block.
 */
package com.intellij.lang.javascript.intentions

import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration
import com.intellij.lang.ecmascript6.psi.ES6NamedImports
import com.intellij.lang.javascript.psi.JSArgumentList
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSParameterList
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList
import com.intellij.openapi.editor.actions.lists.CommaListSplitJoinContext
import com.intellij.openapi.editor.actions.lists.JoinOrSplit
import com.intellij.openapi.editor.actions.lists.ListWithElements
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiTreeUtil

class JSListSplitJoinContext : CommaListSplitJoinContext() {
  override fun reformatRange(file: PsiFile, rangeToAdjust: TextRange, split: JoinOrSplit) {
    when (split) {
      JoinOrSplit.JOIN -> super.reformatRange(file, rangeToAdjust, split)
      JoinOrSplit.SPLIT -> {
        CodeStyleManager.getInstance(file.project).reformatText(file, rangeToAdjust.startOffset, rangeToAdjust.endOffset)
      }
    }
  }

  override fun extractData(context: PsiElement): ListWithElements? {
    // Registration order decides nested cases: in f([1, 2]) with the caret inside the array,
    // JSArgumentList is tried first and, being non-empty, wins over JSArrayLiteralExpression.
    for ((javaClass, mapper) in mapping) {
      val parentOfType = PsiTreeUtil.getParentOfType(context, javaClass)

      if (parentOfType != null) {
        val candidates: Array<out PsiElement> = mapper(parentOfType)

        // An empty list such as f() yields no candidates, so the search moves on to the next kind,
        // which may match an outer list.
        if (candidates.isNotEmpty()) {
          return ListWithElements(parentOfType, candidates.toList())
        }
      }
    }
    return null
  }

  companion object {
    /**
     * LinkedHashMap keeps insertion order, which extractData relies on for priority.
     */
    private val mapping: MutableMap<Class<out PsiElement>, (PsiElement) -> Array<out PsiElement>> = LinkedHashMap()

    private fun <T : PsiElement> addToMap(javaClass: Class<T>, args: (T) -> Array<out PsiElement>) {
      // The unchecked cast lets typed lambdas share one map; it holds because extractData only
      // passes a mapper an element found by that mapper's own key class.
      mapping[javaClass] = args as (PsiElement) -> Array<out PsiElement>
    }

    init {
      addToMap(JSArgumentList::class.java) {
        return@addToMap it.arguments
      }
      addToMap(JSParameterList::class.java) {
        return@addToMap it.parameters
      }
      addToMap(JSObjectLiteralExpression::class.java) {
        return@addToMap it.properties
      }
      addToMap(JSArrayLiteralExpression::class.java) {
        return@addToMap it.expressions
      }
      addToMap(ES6NamedImports::class.java) {
        return@addToMap it.specifiers
      }
      addToMap(TypeScriptTypeParameterList::class.java) {
        return@addToMap it.typeParameters
      }
      addToMap(TypeScriptTypeArgumentList::class.java) {
        return@addToMap it.typeArguments
      }
      addToMap(ES6ExportDeclaration::class.java) {
        return@addToMap it.exportSpecifiers
      }
    }
  }
}
