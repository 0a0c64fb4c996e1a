// Stand-in for the web-symbols plug-in's WebSymbolCodeCompletionItem: a completion offered for a symbol name.
package com.intellij.webSymbols.completion

import com.intellij.webSymbols.WebSymbol

interface WebSymbolCodeCompletionItem {
  val name: String

  val symbol: WebSymbol?
    get() = null

  companion object {
    @JvmStatic
    @JvmOverloads
    fun create(name: String, symbol: WebSymbol? = null): WebSymbolCodeCompletionItem =
      Item(name, symbol)

    private data class Item(override val name: String, override val symbol: WebSymbol?) : WebSymbolCodeCompletionItem
  }
}
