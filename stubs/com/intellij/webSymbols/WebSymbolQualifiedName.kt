// Stand-in for the web-symbols plug-in's WebSymbolQualifiedName: a symbol name in a namespace and kind.
package com.intellij.webSymbols

data class WebSymbolQualifiedName(val namespace: String, val kind: String, val name: String) {
  val qualifiedKind: WebSymbolQualifiedKind
    get() = WebSymbolQualifiedKind(namespace, kind)
}
