// Stand-in for the web-symbols plug-in's WebSymbolReferenceProvider: a symbol reference provider whose element names one web symbol.
package com.intellij.webSymbols.references

import com.intellij.model.Symbol
import com.intellij.model.psi.PsiSymbolReference
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceProvider
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.WebSymbol

abstract class WebSymbolReferenceProvider<T : PsiElement> : PsiSymbolReferenceProvider {

  /** One reference over the symbol's name, from the name's offset in the element, where the element names a symbol. */
  override fun getReferences(element: PsiElement, hints: PsiSymbolReferenceHints): Collection<PsiSymbolReference> {
    @Suppress("UNCHECKED_CAST")
    val psiElement = element as T
    val symbol = getSymbol(psiElement) ?: return emptyList()
    val offset = getSymbolNameOffset(psiElement)
    return listOf(object : PsiSymbolReference {
      override fun getElement(): PsiElement = element

      override fun getRangeInElement(): TextRange = TextRange(offset, offset + symbol.name.length)

      override fun resolveReference(): Collection<Symbol> = listOf(symbol)
    })
  }

  protected open fun getSymbolNameOffset(psiElement: T): Int = 0

  protected abstract fun getSymbol(psiElement: T): WebSymbol?
}
