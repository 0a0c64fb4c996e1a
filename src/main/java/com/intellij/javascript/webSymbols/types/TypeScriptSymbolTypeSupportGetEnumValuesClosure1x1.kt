/*
 * Turns one primitive literal type into a code completion item whose text is the literal value as
 * rendered by its toString().
 */
package com.intellij.javascript.webSymbols.types

import com.intellij.lang.javascript.psi.types.JSPrimitiveLiteralType
import com.intellij.webSymbols.completion.WebSymbolCodeCompletionItem

object TypeScriptSymbolTypeSupportGetEnumValuesClosure1x1 : (JSPrimitiveLiteralType<*>) -> WebSymbolCodeCompletionItem {
  override fun invoke(it: JSPrimitiveLiteralType<*>): WebSymbolCodeCompletionItem {
    return WebSymbolCodeCompletionItem.create(
      it.literal.toString(),
    )
  }
}
