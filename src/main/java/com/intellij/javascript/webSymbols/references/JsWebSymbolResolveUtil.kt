/*
 * Finds the web symbol a JS reference expression names and returns it together with the query
 * executor used, so callers can also check that executor's scopes. A qualified name like a.b is
 * queried as a property in the scope of a. An unqualified name is queried as a symbol in its own
 * scope, but only outside TypeScript dialects.
 */
package com.intellij.javascript.webSymbols.references

import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.query.WebSymbolsQueryExecutor
import com.intellij.webSymbols.query.WebSymbolsQueryExecutorFactory
import com.intellij.webSymbols.utils.asSingleSymbol
import com.intellij.webSymbols.utils.getNameSegmentsWithProblems
import com.intellij.webSymbols.utils.hasOnlyExtensions
import com.intellij.webSymbols.utils.isCritical

/**
 * Returns null when no executor can be built or the name is empty. Otherwise it returns a pair
 * whose symbol is null when nothing usable matched.
 */
fun matchJSSymbol(psiElement: JSReferenceExpression): Pair<WebSymbol?, WebSymbolsQueryExecutor>? {
  val qualifier = psiElement.qualifier
  // Unqualified expressions in TS or TSX return null before any query runs.
  val queryExecutor = WebSymbolsQueryExecutorFactory.create(qualifier ?: psiElement.takeIf { isSymbolResolveSupported(it) }
                                                            ?: return null)
  val kind = if (qualifier == null) "symbols" else "properties"
  val referenceName = psiElement.referenceName
  if (referenceName.isNullOrEmpty()) return null

  return Pair(
    queryExecutor
      .runNameMatchQuery("js", kind, referenceName)
      .takeIf { list -> list.isNotEmpty() && !hasOnlyExtensions(list) }
      ?.let { list -> asSingleSymbol(list) }
      ?.takeIf {
        // A match whose name segments carry any critical problem is dropped, though the executor
        // is still returned.
        getNameSegmentsWithProblems(it)
          .none { segment -> isCritical(segment.problem) }
      },
    queryExecutor)
}

/**
 * True for every dialect except TS and TSX, including when the detected dialect is null.
 */
fun isSymbolResolveSupported(element: PsiElement): Boolean =
  DialectDetector.dialectOfElement(element).let { it != DialectOptionHolder.TS && it != DialectOptionHolder.TSX }
