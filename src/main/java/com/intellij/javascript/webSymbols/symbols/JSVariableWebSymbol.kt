/*
 * Presents a JS variable as a JS web symbol of Variable kind, with its name and type read live
 * from the wrapped element.
 */
package com.intellij.javascript.webSymbols.symbols

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.model.Pointer
import com.intellij.refactoring.suggested.createSmartPointer
import com.intellij.webSymbols.js.WebSymbolJsKind

class JSVariableWebSymbol(
  variable: JSVariable,
) : JSWebSymbolSymbolBase<JSVariable>(variable) {

  /**
   * An unnamed variable gets the placeholder, so name is never null.
   */
  override val name: String get() = source.name ?: "<anonymous>"

  override val type: JSType?
    get() = source.jsType

  override val jsKind: WebSymbolJsKind
    get() = WebSymbolJsKind.Variable

  override fun createPointer(): Pointer<out JSVariableWebSymbol> {
    val sourcePtr = source.createSmartPointer()
    // Rebuilds a symbol from the element the smart pointer currently resolves to, or gives null
    // when it no longer resolves.
    return Pointer { sourcePtr.dereference()?.let { JSVariableWebSymbol(it) } }
  }

}
