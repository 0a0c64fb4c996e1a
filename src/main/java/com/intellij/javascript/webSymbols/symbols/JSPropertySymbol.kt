/*
 * Models one JS property of another symbol's record type, built from a named signature, from a
 * string index signature with a queried name, or from a bare name. The owning symbol is kept so
 * the pointer can resolve the property again by name. Name matching and listing delegate to the
 * helpers in JSPropertySymbolKt, so properties of this property's own type can be queried in turn.
 */
package com.intellij.javascript.webSymbols.symbols

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType
import com.intellij.model.Pointer
import com.intellij.util.containers.Stack
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolOrigin
import com.intellij.webSymbols.WebSymbolQualifiedKind
import com.intellij.webSymbols.WebSymbolQualifiedName
import com.intellij.webSymbols.WebSymbolsScope
import com.intellij.webSymbols.js.WebSymbolJsKind
import com.intellij.webSymbols.query.WebSymbolsListSymbolsQueryParams
import com.intellij.webSymbols.query.WebSymbolsNameMatchQueryParams

class JSPropertySymbol : JSWebSymbolBase<JSElement?> {

  override val origin: WebSymbolOrigin
    get() = WebSymbolOrigin.empty()

  override val namespace: String
    get() = "js"
  override val kind: String
    get() = "properties"

  override val name: String
  override val type: JSType?
  override val jsKind: WebSymbolJsKind

  /**
   * The owning symbol, used only to rebuild this property from a pointer.
   */
  private val jsPropertySymbolProvider: WebSymbol

  /**
   * The source is the member's single source element when it is a JSElement, else null; function
   * members become methods.
   */
  internal constructor(member: JSRecordType.PropertySignature, jsPropertySymbolProvider: WebSymbol) : super(member.memberSource?.singleElement as? JSElement) {
    name = member.memberName
    type = member.jsTypeWithOptionality
    jsKind = if (member is JSRecordType.FunctionMember) WebSymbolJsKind.Method else WebSymbolJsKind.Property
    this.jsPropertySymbolProvider = jsPropertySymbolProvider
  }

  /**
   * An index signature has no name of its own, so the name comes from the query.
   */
  internal constructor(name: String, member: JSRecordType.IndexSignature, jsPropertySymbolProvider: WebSymbol) : super(
    member.memberSource?.singleElement as? JSElement) {
    this.name = name
    type = member.memberType
    jsKind = WebSymbolJsKind.Property
    this.jsPropertySymbolProvider = jsPropertySymbolProvider
  }

  /**
   * Fallback with no source and no type, used when the owner's type is not a record.
   */
  internal constructor(name: String, jsPropertySymbolProvider: WebSymbol) : super(null) {
    this.name = name
    type = null
    jsKind = WebSymbolJsKind.Property
    this.jsPropertySymbolProvider = jsPropertySymbolProvider
  }

  override fun isExclusiveFor(qualifiedKind: WebSymbolQualifiedKind): Boolean =
    qualifiedKind == WebSymbol.JS_PROPERTIES

  /**
   * The pointer stores the owner and the name, not this object, so dereferencing resolves again
   * and may yield another constructor's variant.
   */
  override fun createPointer(): Pointer<JSPropertySymbol> {
    val ptr = jsPropertySymbolProvider.createPointer()
    val name = this.name
    return Pointer {
      ptr.dereference()?.resolveJSProperty(listOf(name))
    }
  }

  /**
   * Delegates to the helpers, so nested lookups use this property's type.
   */
  override fun getMatchingSymbols(qualifiedName: WebSymbolQualifiedName,
                                  params: WebSymbolsNameMatchQueryParams,
                                  scope: Stack<WebSymbolsScope>): List<WebSymbol> =
    getMatchingJSPropertySymbols(qualifiedName, params.queryExecutor.namesProvider)

  override fun getSymbols(qualifiedKind: WebSymbolQualifiedKind,
                          params: WebSymbolsListSymbolsQueryParams,
                          scope: Stack<WebSymbolsScope>): List<WebSymbolsScope> =
    getJSPropertySymbols(qualifiedKind)

}
