/*
 * Fixes the JS namespace, the JS-symbols kind and an empty origin for symbols backed by a non-null
 * JS element.
 */
package com.intellij.javascript.webSymbols.symbols

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolOrigin
import com.intellij.webSymbols.WebSymbolQualifiedKind

abstract class JSWebSymbolSymbolBase<T : JSElement> constructor(
  source: T,
) : JSWebSymbolBase<T>(source) {
  override val origin: WebSymbolOrigin
    get() = WebSymbolOrigin.empty()

  override val namespace: String
    get() = WebSymbol.NAMESPACE_JS

  override val kind: String
    get() = WebSymbol.KIND_JS_SYMBOLS

  /**
   * The symbol is exclusive only for the JS properties qualified kind.
   */
  override fun isExclusiveFor(qualifiedKind: WebSymbolQualifiedKind): Boolean =
    qualifiedKind == WebSymbol.JS_PROPERTIES
}
