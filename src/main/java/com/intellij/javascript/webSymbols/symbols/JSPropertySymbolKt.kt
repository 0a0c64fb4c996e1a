/*
 * Helpers that look up JS property symbols on a web symbol through its JS record type.
 */
package com.intellij.javascript.webSymbols.symbols

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.primitives.JSStringType
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolQualifiedKind
import com.intellij.webSymbols.WebSymbolQualifiedName
import com.intellij.webSymbols.query.WebSymbolNamesProvider

fun WebSymbol.getMatchingJSPropertySymbols(name: String, namesProvider: WebSymbolNamesProvider?): List<JSPropertySymbol> =
  getMatchingJSPropertySymbols(WebSymbol.JS_PROPERTIES.withName(name), namesProvider)

/**
 * Non-property names give an empty list; when the names provider gives no names, the queried name
 * alone is tried.
 */
fun WebSymbol.getMatchingJSPropertySymbols(qualifiedName: WebSymbolQualifiedName,
                                           namesProvider: WebSymbolNamesProvider?): List<JSPropertySymbol> =
  if (qualifiedName.matches(WebSymbol.JS_PROPERTIES))
    (namesProvider?.getNames(qualifiedName, WebSymbolNamesProvider.Target.NAMES_QUERY) ?: emptyList())
      .ifEmpty { listOf(qualifiedName.name) }
      .let {
        // resolveJSProperty yields at most one symbol, so the list holds zero or one.
        listOfNotNull(resolveJSProperty(it))
      }
  else
    emptyList()

fun WebSymbol.getJSPropertySymbols(qualifiedKind: WebSymbolQualifiedKind): List<JSPropertySymbol> =
  if (qualifiedKind == WebSymbol.JS_PROPERTIES) getJSPropertySymbols() else emptyList()

/**
 * An empty list when the type is not a JSType, is not a record, or has no properties.
 */
fun WebSymbol.getJSPropertySymbols(): List<JSPropertySymbol> {
  (type as? JSType)?.asRecordType()?.let { type ->
    return type.properties?.map { JSPropertySymbol(it, this@getJSPropertySymbols) } ?: emptyList()
  }
  return emptyList()
}

/**
 * Named signatures are tried in candidate order, then a string indexer under the first candidate's
 * name. On a record type with neither, the result is null, and an empty candidate list also gives
 * null.
 */
internal fun WebSymbol.resolveJSProperty(nameCandidates: List<String>): JSPropertySymbol? {
  val name = nameCandidates.firstOrNull() ?: return null
  (type as? JSType)?.asRecordType()?.let { type ->
    return (nameCandidates.asSequence()
      .mapNotNull { type.findPropertySignature(it) }
      .map { JSPropertySymbol(it, this@resolveJSProperty) }
      .firstOrNull()
            ?: type.findIndexer(JSStringType::class.java)
              ?.let { JSPropertySymbol(name, it, this@resolveJSProperty) })
  }
  // Reached only when the type is not a record, so an untyped property is returned.
  return JSPropertySymbol(name, this)
}
