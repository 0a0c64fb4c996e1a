/*
 * Completes web symbols of the JS symbols kind at an unqualified JavaScript reference whose symbol
 * resolution is supported. getContext selects that reference, and addCompletions queries the
 * executor with the typed name, filters and adds the matches, and may then end completion for this
 * position.
 */
package com.intellij.javascript.webSymbols.codeCompletion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.javascript.webSymbols.references.isSymbolResolveSupported
import com.intellij.lang.javascript.completion.JSLookupPriority
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.completion.WebSymbolsCompletionProviderBase
import com.intellij.webSymbols.query.WebSymbolsQueryExecutor

class JSWebSymbolSymbolsInRefExpressionCompletionProvider : WebSymbolsCompletionProviderBase<JSExpression>() {
  /**
   * A qualified reference such as `a.b` has a qualifier, so null is returned and no symbols are
   * offered there.
   */
  override fun getContext(position: PsiElement): JSExpression? {
    return (position.parent as? JSReferenceExpression)
      ?.takeIf { it.qualifier == null && isSymbolResolveSupported(it) }
  }

  override fun addCompletions(parameters: CompletionParameters, result: CompletionResultSet,
                              position: Int, name: String,
                              queryExecutor: WebSymbolsQueryExecutor, context: JSExpression) {

    // Keeps only matches whose offset lies within the typed name and whose name is a Java
    // identifier, so `my-item` is dropped while `myItem` is kept.
    processCompletionQueryResults(queryExecutor, result, WebSymbol.JS_SYMBOLS, name, position, context, emptyList(),
                                  filter = { it.offset <= name.length && StringUtil.isJavaIdentifier(it.name) })
    { item -> item.addToResult(parameters, result, JSLookupPriority.LOCAL_SCOPE_MAX_PRIORITY_EXOTIC.priorityValue) }

    // When a scope is exclusive for JS symbols, stopHere keeps later contributors from adding
    // entries to this result.
    if (queryExecutor.hasExclusiveScopeFor(WebSymbol.JS_SYMBOLS)) {
      result.stopHere()
    }
  }

}
