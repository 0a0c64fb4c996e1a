// Stand-in for the web-symbols plug-in's WebSymbolQualifiedName: a symbol name in a namespace and kind.
package com.intellij.webSymbols

data class WebSymbolQualifiedName(val namespace: String, val kind: String, val name: String) {
  val qualifiedKind: WebSymbolQualifiedKind
    get() = WebSymbolQualifiedKind(namespace, kind)

  /** Whether the name is of the given namespace and kind. */
  fun matches(qualifiedKind: WebSymbolQualifiedKind): Boolean =
    namespace == qualifiedKind.namespace && kind == qualifiedKind.kind
}
