/*
 * Resolves a string literal to a single web symbol. A literal used as an index, as in obj["x"], is
 * looked up as a property in the scope of the indexed object. Any other string literal is looked
 * up as a string-literal symbol.
 */
package com.intellij.javascript.webSymbols.references

import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.query.WebSymbolsQueryExecutorFactory
import com.intellij.webSymbols.references.WebSymbolReferenceProvider
import com.intellij.webSymbols.utils.asSingleSymbol
import com.intellij.webSymbols.utils.hasOnlyExtensions

class JSWebSymbolLiteralExpressionReferenceProvider: WebSymbolReferenceProvider<JSLiteralExpression>() {

  /**
   * The name starts one character in, after the opening quote of the literal.
   */
  override fun getSymbolNameOffset(psiElement: JSLiteralExpression): Int = 1

  override fun getSymbol(psiElement: JSLiteralExpression): WebSymbol? {
    if (!psiElement.isStringLiteral) return null
    val name = psiElement.stringValue
    // Non-string literals, and strings that are null or empty, give no symbol before any query
    // runs.
    if (name.isNullOrEmpty()) return null

    val context: PsiElement
    val kind: String
    val parent = psiElement.parent

    if (parent is JSIndexedPropertyAccessExpression) {
      kind = "properties"
      // An indexed access without a qualifier has nothing to query against, so it yields no
      // symbol.
      context = parent.qualifier ?: return null
    }
    else {
      kind = "string-literals"
      context = psiElement
    }

    // An empty result, or one made only of extensions, gives null; any other list is merged into
    // one symbol by asSingleSymbol.
    return WebSymbolsQueryExecutorFactory.create(context)
      .runNameMatchQuery("js", kind, name)
      .takeIf { list -> list.isNotEmpty() && !hasOnlyExtensions(list) }
      ?.let { list -> asSingleSymbol(list) }
  }

}
