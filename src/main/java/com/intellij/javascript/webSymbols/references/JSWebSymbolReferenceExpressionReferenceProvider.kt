/*
 * Exposes only the symbol from matchJSSymbol, dropping the executor, through the web-symbol
 * reference provider API.
 */
package com.intellij.javascript.webSymbols.references

import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.references.WebSymbolReferenceProvider

class JSWebSymbolReferenceExpressionReferenceProvider: WebSymbolReferenceProvider<JSReferenceExpression>() {

  override fun getSymbolNameOffset(psiElement: JSReferenceExpression): Int =
    psiElement.referenceNameElement?.startOffsetInParent ?: 0

  public override fun getSymbol(psiElement: JSReferenceExpression): WebSymbol? =
    matchJSSymbol(psiElement)?.first
}
