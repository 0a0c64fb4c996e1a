// Stand-in for the web-symbols plug-in's WebSymbol: a named symbol of a kind in a namespace (html elements, attributes, ...).
package com.intellij.webSymbols

import com.intellij.model.Pointer
import com.intellij.model.Symbol
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.documentation.WebSymbolDocumentation
import com.intellij.webSymbols.refactoring.WebSymbolRenameTarget
import com.intellij.webSymbols.search.WebSymbolSearchTarget

interface WebSymbol : WebSymbolsScope, Symbol {

  val name: String

  /** A symbol gives either its qualified kind or its namespace and kind; each is read from the other. */
  val qualifiedKind: WebSymbolQualifiedKind
    get() = WebSymbolQualifiedKind(namespace, kind)

  val namespace: String
    get() = qualifiedKind.namespace

  val kind: String
    get() = qualifiedKind.kind

  val origin: WebSymbolOrigin

  /** Whether the symbol only adds to symbols of the same name from other scopes. */
  val extension: Boolean
    get() = false

  /** The symbol's type in the language of its kind (a JSType for JavaScript symbols); null where it has none. */
  val type: Any?
    get() = null

  /** Further properties of the symbol by name (e.g. "read-only", "kind"). */
  val properties: Map<String, Any?>
    get() = emptyMap()

  /** Whether the symbol must be given; null where not said. */
  val required: Boolean?
    get() = null

  /** The element the symbol was looked up from; null where none. */
  val psiContext: PsiElement?
    get() = null

  val description: String?
    get() = null

  val apiStatus: WebSymbolApiStatus
    get() = WebSymbolApiStatus.Stable

  /** What find-usages searches for; null where the symbol can't be searched. */
  val searchTarget: WebSymbolSearchTarget?
    get() = null

  /** What rename renames; null where the symbol can't be renamed. */
  val renameTarget: WebSymbolRenameTarget?
    get() = null

  fun createDocumentation(location: PsiElement?): WebSymbolDocumentation? = null

  override fun createPointer(): Pointer<out WebSymbol>

  override fun getModificationCount(): Long = 0

  companion object {
    @JvmField
    val NAMESPACE_JS: String = "js"

    @JvmField
    val KIND_JS_SYMBOLS: String = "symbols"

    @JvmField
    val JS_SYMBOLS: WebSymbolQualifiedKind = WebSymbolQualifiedKind(NAMESPACE_JS, KIND_JS_SYMBOLS)

    @JvmField
    val JS_STRING_LITERALS: WebSymbolQualifiedKind = WebSymbolQualifiedKind(NAMESPACE_JS, "string-literals")

    @JvmField
    val JS_PROPERTIES: WebSymbolQualifiedKind = WebSymbolQualifiedKind(NAMESPACE_JS, "properties")
  }
}
