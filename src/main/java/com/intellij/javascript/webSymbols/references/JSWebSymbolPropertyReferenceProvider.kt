/*
 * Resolves the key of a property inside an object literal to a web symbol. It queries JS
 * properties in the scope of the enclosing object literal. Properties outside object literals, or
 * without a name, yield no symbol.
 */
package com.intellij.javascript.webSymbols.references

import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.psi.util.elementType
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.query.WebSymbolsQueryExecutorFactory
import com.intellij.webSymbols.references.WebSymbolReferenceProvider
import com.intellij.webSymbols.utils.asSingleSymbol
import com.intellij.webSymbols.utils.hasOnlyExtensions

class JSWebSymbolPropertyReferenceProvider: WebSymbolReferenceProvider<JSProperty>() {

  override fun getSymbolNameOffset(psiElement: JSProperty): Int {
    // A quoted key such as "foo" has its name one character in, after the quote, while an
    // identifier key starts at offset 0.
    return if (psiElement.nameIdentifier?.elementType == JSTokenTypes.STRING_LITERAL) 1 else 0
  }

  override fun getSymbol(psiElement: JSProperty): WebSymbol? {
    val parent = psiElement.parent
    if (parent !is JSObjectLiteralExpression) return null

    // The query scope is the object literal itself, not the property, so the surrounding object
    // decides which properties can match.
    val queryExecutor = WebSymbolsQueryExecutorFactory.create(parent)
    val name = psiElement.name
    if (name.isNullOrEmpty()) return null

    // As with string literals, empty results and results made only of extensions give null, and
    // anything else is merged by asSingleSymbol.
    return queryExecutor.runNameMatchQuery("js", "properties", name)
      .takeIf { list -> list.isNotEmpty() && !hasOnlyExtensions(list) }
      ?.let { list -> asSingleSymbol(list) }
  }

}
