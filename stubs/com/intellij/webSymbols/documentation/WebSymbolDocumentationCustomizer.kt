// Stand-in for the web-symbols plug-in's WebSymbolDocumentationCustomizer: changes the documentation of a symbol, registered under com.intellij.webSymbols.documentationCustomizer.
package com.intellij.webSymbols.documentation

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.WebSymbol

interface WebSymbolDocumentationCustomizer {
  fun customize(symbol: WebSymbol, location: PsiElement?, documentation: WebSymbolDocumentation): WebSymbolDocumentation

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<WebSymbolDocumentationCustomizer> =
      ExtensionPointName("com.intellij.webSymbols.documentationCustomizer")
  }
}
