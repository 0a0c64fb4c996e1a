package com.intellij.javascript.webSymbols.nodejs

import com.intellij.webSymbols.WebSymbolTypeSupport
import com.intellij.webSymbols.customElements.CustomElementsJsonOrigin
import com.intellij.webSymbols.webTypes.WebTypesSymbol

/**
 * The origin of symbols read from a package's custom-elements manifest: the package, its version, and how types and
 * the declarations' modules are resolved.
 */
class CustomElementsManifestJsonOriginImpl(
  private val library: String,
  private val version: String?,
  val typeSupport: WebSymbolTypeSupport?,
  val symbolLocationResolver: (String, String) -> WebTypesSymbol.Location?,
) : CustomElementsJsonOrigin {

  override fun getLibrary(): String = library

  override fun getVersion(): String? = version
}
