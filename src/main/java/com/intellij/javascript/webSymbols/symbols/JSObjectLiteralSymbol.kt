/*
 * Presents a JS object literal expression as a web symbol with a fixed anonymous name, the
 * ObjectLiteral kind and the type resolved for the expression.
 */
package com.intellij.javascript.webSymbols.symbols

import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.model.Pointer
import com.intellij.refactoring.suggested.createSmartPointer
import com.intellij.webSymbols.js.WebSymbolJsKind

class JSObjectLiteralSymbol(
  entity: JSObjectLiteralExpression,
) : JSWebSymbolSymbolBase<JSObjectLiteralExpression>(entity) {

  override val name: String
    get() = "<anonymous>"

  /**
   * Resolved on every read, so the type follows edits to the literal.
   */
  override val type: JSType?
    get() = JSResolveUtil.getElementJSType(source)

  override val jsKind: WebSymbolJsKind
    get() = WebSymbolJsKind.ObjectLiteral

  /**
   * Stores a smart pointer to the literal rather than the symbol itself, so the pointer survives
   * PSI changes.
   */
  override fun createPointer(): Pointer<out JSObjectLiteralSymbol> {
    val ptr = source.createSmartPointer()
    return Pointer<JSObjectLiteralSymbol> {
      // Yields null once the literal is gone; otherwise it builds a fresh symbol around it.
      ptr.dereference()?.let { JSObjectLiteralSymbol(it) }
    }
  }
}
