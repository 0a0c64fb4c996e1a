// Stand-in for the web-symbols plug-in's WebSymbolHtmlAttributeInfo: only the symbol of an enum constant offered as an attribute value.
package com.intellij.html.webSymbols.attributes

import com.intellij.model.Pointer
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolOrigin
import com.intellij.webSymbols.WebSymbolQualifiedKind

interface WebSymbolHtmlAttributeInfo {

  companion object {
    /** An attribute value symbol named after the constant, from the given origin (its source element is not kept here). */
    @JvmStatic
    fun createEnumConstValueSymbol(origin: WebSymbolOrigin, name: String, source: PsiElement?): WebSymbol =
      EnumConstValueSymbol(origin, name)

    private class EnumConstValueSymbol(override val origin: WebSymbolOrigin, override val name: String) : WebSymbol {
      override val qualifiedKind: WebSymbolQualifiedKind = WebSymbolQualifiedKind("html", "attribute-values")
      override fun createPointer(): Pointer<out WebSymbol> = Pointer.hardPointer(this)
    }
  }
}
