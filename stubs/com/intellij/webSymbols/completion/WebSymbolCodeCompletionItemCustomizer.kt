// Stand-in for the web-symbols plug-in's WebSymbolCodeCompletionItemCustomizer: changes (decorates, drops) the completion items a query gives, registered under com.intellij.webSymbols.codeCompletionItemCustomizer.
package com.intellij.webSymbols.completion

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.WebSymbolQualifiedKind

interface WebSymbolCodeCompletionItemCustomizer {
  /** The item to offer in its place; null drops it. */
  fun customize(item: WebSymbolCodeCompletionItem,
                framework: String?,
                qualifiedKind: WebSymbolQualifiedKind,
                location: PsiElement): WebSymbolCodeCompletionItem?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<WebSymbolCodeCompletionItemCustomizer> =
      ExtensionPointName("com.intellij.webSymbols.codeCompletionItemCustomizer")
  }
}
