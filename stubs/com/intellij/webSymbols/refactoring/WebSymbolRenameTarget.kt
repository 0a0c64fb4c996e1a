// Stand-in for the web-symbols plug-in's WebSymbolRenameTarget: what rename renames for a web symbol.
package com.intellij.webSymbols.refactoring

import com.intellij.webSymbols.WebSymbol

interface WebSymbolRenameTarget {
  val symbol: WebSymbol

  companion object {
    @JvmStatic
    fun create(symbol: WebSymbol): WebSymbolRenameTarget = object : WebSymbolRenameTarget {
      override val symbol: WebSymbol = symbol
    }
  }
}
