// Stand-in for the web-symbols plug-in's WebSymbolSearchTarget: what find-usages searches for a web symbol.
package com.intellij.webSymbols.search

import com.intellij.webSymbols.WebSymbol

interface WebSymbolSearchTarget {
  val symbol: WebSymbol

  companion object {
    @JvmStatic
    fun create(symbol: WebSymbol): WebSymbolSearchTarget = object : WebSymbolSearchTarget {
      override val symbol: WebSymbol = symbol
    }
  }
}
