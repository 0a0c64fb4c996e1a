// Stand-in for the web-symbols plug-in's WebSymbolNamesProvider: the forms of a symbol name that a query matches.
package com.intellij.webSymbols.query

import com.intellij.webSymbols.WebSymbolQualifiedName

interface WebSymbolNamesProvider {

  /** The forms of the name to look for; no conversion rules are read here, so the name itself. */
  fun getNames(qualifiedName: WebSymbolQualifiedName, target: Target): List<String> =
    listOf(qualifiedName.name)

  enum class Target {
    NAMES_QUERY,
    NAMES_MAP_TO,
    CODE_COMPLETION_VARIANTS,
  }
}
