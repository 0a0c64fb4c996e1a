// Stand-in for the web-symbols plug-in's WebSymbolDocumentation: the definition, description and footnote a symbol's documentation shows.
package com.intellij.webSymbols.documentation

import com.intellij.psi.PsiElement
import com.intellij.webSymbols.WebSymbol

data class WebSymbolDocumentation(val definition: String,
                                  val description: String? = null,
                                  val footnote: String? = null) {
  companion object {
    /** The symbol's documentation: the definition given (else its name), its description, the location text as footnote. */
    @JvmStatic
    fun create(symbol: WebSymbol,
               location: PsiElement?,
               definition: String = symbol.name,
               description: String? = symbol.description,
               documentationLocation: String? = null): WebSymbolDocumentation =
      WebSymbolDocumentation(definition, description, documentationLocation)
  }

  /** Whether it says more than the definition. */
  fun isNotEmpty(): Boolean = !description.isNullOrBlank() || !footnote.isNullOrBlank()

  fun withDefinition(definition: String): WebSymbolDocumentation = copy(definition = definition)

  fun withDescription(description: String?): WebSymbolDocumentation = copy(description = description)

  /** The footnote with the text added at its end; unchanged for null. */
  fun appendFootnote(footnote: String?): WebSymbolDocumentation =
    if (footnote == null) this else copy(footnote = (this.footnote ?: "") + footnote)
}
