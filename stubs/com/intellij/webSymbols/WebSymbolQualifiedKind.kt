// Stand-in for the web-symbols plug-in's WebSymbolQualifiedKind: a namespace and a kind (e.g. html, elements).
package com.intellij.webSymbols

data class WebSymbolQualifiedKind(val namespace: String, val kind: String) {
  fun withName(name: String): WebSymbolQualifiedName = WebSymbolQualifiedName(namespace, kind, name)
}
