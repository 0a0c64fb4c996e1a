// Stand-in for the web-symbols plug-in's WebSymbolUtils: helpers over the symbols a query matched.
@file:JvmName("WebSymbolUtils")

package com.intellij.webSymbols.utils

import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolNameSegment
import com.intellij.webSymbols.WebSymbolQualifiedKind

/** The one symbol of the list, the first where several scopes matched the name; null for none. */
fun asSingleSymbol(symbols: List<WebSymbol>): WebSymbol? =
  symbols.firstOrNull()

/** Whether every symbol only extends others of its name. */
fun hasOnlyExtensions(symbols: List<WebSymbol>): Boolean =
  symbols.all { it.extension }

/** The name segments of the symbol that have a problem: the stand-in's symbols are matched by their whole name, so none. */
fun getNameSegmentsWithProblems(symbol: WebSymbol): List<WebSymbolNameSegment> =
  emptyList()

fun isCritical(problem: WebSymbolNameSegment.MatchProblem?): Boolean =
  problem == WebSymbolNameSegment.MatchProblem.MISSING_REQUIRED_PART || problem == WebSymbolNameSegment.MatchProblem.UNKNOWN_SYMBOL

/** The symbol's namespace and kind. */
val WebSymbol.qualifiedKind: WebSymbolQualifiedKind
  get() = this.qualifiedKind
