// Stand-in for the web-symbols plug-in's WebSymbolHtmlAttributeValueTypeSupport: the type questions an HTML attribute's value asks.
package com.intellij.html.webSymbols.attributes

import com.intellij.util.ThreeState
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolTypeSupport
import com.intellij.webSymbols.completion.WebSymbolCodeCompletionItem

interface WebSymbolHtmlAttributeValueTypeSupport : WebSymbolTypeSupport {

  fun resolve(symbol: WebSymbol, type: Any?): Any?

  fun isBoolean(symbol: WebSymbol, type: Any?): ThreeState

  fun createStringType(symbol: WebSymbol): Any?

  fun createBooleanType(symbol: WebSymbol): Any?

  fun createNumberType(symbol: WebSymbol): Any?

  fun createEnumType(symbol: WebSymbol, values: List<WebSymbolCodeCompletionItem>): Any?

  fun getEnumValues(symbol: WebSymbol, type: Any?): List<WebSymbolCodeCompletionItem>?

  fun strictEnumValues(symbol: WebSymbol, type: Any?): Boolean
}
