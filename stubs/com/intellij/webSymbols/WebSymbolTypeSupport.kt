// Stand-in for the web-symbols plug-in's WebSymbolTypeSupport: how the types named in web-types are resolved.
package com.intellij.webSymbols

interface WebSymbolTypeSupport {

  fun resolve(types: List<TypeReference>): Any?

  /** A type named in web-types: its name, and the module it is exported from (null: global). */
  data class TypeReference(val module: String?, val name: String)
}
