/*
 * Presents a typed JS entity as a JS web symbol, reading its name and type from the wrapped PSI
 * element on every access. An unnamed entity falls back to a placeholder name.
 */
package com.intellij.javascript.webSymbols.symbols

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecma6.JSTypedEntity
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.model.Pointer
import com.intellij.refactoring.suggested.createSmartPointer
import com.intellij.webSymbols.js.WebSymbolJsKind

class JSTypedEntityWebSymbol(
  entity: JSTypedEntity,
) : JSWebSymbolSymbolBase<JSTypedEntity>(entity) {

  override val name: String get() = source.name ?: "<anonymous>"

  override val type: JSType?
    get() = source.jsType

  /**
   * The checks run in order, so an interface is tested before a class, and any other entity maps
   * to the generic Type kind.
   */
  override val jsKind: WebSymbolJsKind
    get() = when (source) {
      is TypeScriptInterface -> WebSymbolJsKind.Interface
      is JSClass -> WebSymbolJsKind.Class
      else -> WebSymbolJsKind.Type
    }

  override fun createPointer(): Pointer<out JSTypedEntityWebSymbol> {
    val sourcePtr = source.createSmartPointer()
    // The smart pointer follows the element across PSI changes. Dereferencing builds a fresh
    // symbol around the current element, or gives null when the pointer no longer resolves.
    return Pointer { sourcePtr.dereference()?.let { JSTypedEntityWebSymbol(it) } }
  }

}
