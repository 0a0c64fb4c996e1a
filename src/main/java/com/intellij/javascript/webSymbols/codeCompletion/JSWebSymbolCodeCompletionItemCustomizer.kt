/*
 * Adjusts web-symbol completion items for JavaScript properties and symbols, and passes items of
 * any other qualified kind through untouched. The item is first decorated with its symbol's type.
 * If it still has no icon, a JS kind is resolved from the symbol's properties and mapped to a node
 * icon. Items without a symbol, or that already carry an icon, are returned as decorated.
 */
package com.intellij.javascript.webSymbols.codeCompletion

import com.intellij.icons.AllIcons
import com.intellij.javascript.webSymbols.decorateWithSymbolType
import com.intellij.lang.javascript.psi.ecmal4.impl.JSIconProvider
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.PsiSourcedWebSymbol
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolQualifiedKind
import com.intellij.webSymbols.completion.WebSymbolCodeCompletionItem
import com.intellij.webSymbols.completion.WebSymbolCodeCompletionItemCustomizer
import com.intellij.webSymbols.js.WebSymbolJsKind
import com.intellij.webSymbols.utils.qualifiedKind
import icons.JavaScriptPsiIcons

class JSWebSymbolCodeCompletionItemCustomizer : WebSymbolCodeCompletionItemCustomizer {
  override fun customize(
    item: WebSymbolCodeCompletionItem,
    framework: String?,
    qualifiedKind: WebSymbolQualifiedKind,
    location: PsiElement,
  ): WebSymbolCodeCompletionItem =
    if (qualifiedKind == WebSymbol.JS_PROPERTIES || qualifiedKind == WebSymbol.JS_SYMBOLS) {
      val decorated = item.decorateWithSymbolType(item.symbol)
      // Kind resolution tries three sources in order. First a WebSymbolJsKind stored under "kind".
      // Then a "js-symbol-kind" string matched case-insensitively against enum names, so
      // "function" gives Function and an unknown string falls through. Last, a default of Property
      // when the symbol's own qualified kind is JS_PROPERTIES, and Variable otherwise. This
      // default checks the symbol's kind, not the qualifiedKind argument.
      decorated.symbol
        ?.let { symbol ->
          symbol.properties["kind"] as? WebSymbolJsKind
          ?: (symbol.properties["js-symbol-kind"] as? String)
            ?.let { kindName ->
              WebSymbolJsKind.entries.firstOrNull { it.name.equals(kindName, ignoreCase = true) }
            }
          ?: if (symbol.qualifiedKind == WebSymbol.JS_PROPERTIES) WebSymbolJsKind.Property else WebSymbolJsKind.Variable
        }
        ?.takeIf { decorated.icon == null }
        ?.let { jsKind ->
          decorated.withIcon(
            when (jsKind) {
              WebSymbolJsKind.Variable -> AllIcons.Nodes.Variable
              WebSymbolJsKind.ObjectLiteral -> AllIcons.Nodes.Type
              WebSymbolJsKind.Function -> JSStubElementImpl.blendFlags(AllIcons.Nodes.Method, true, false)
              WebSymbolJsKind.Namespace, WebSymbolJsKind.Class, WebSymbolJsKind.Interface -> {
                // Namespace, class and interface icons come from the provider for the symbol's
                // source language, and a symbol that is not PSI-sourced passes a null source.
                // Namespace shares the class icon.
                val iconProvider = JSIconProvider.getForLanguage((decorated.symbol as? PsiSourcedWebSymbol)?.source)
                if (jsKind == WebSymbolJsKind.Interface) iconProvider.getInterfaceIcon()
                else iconProvider.getClassIcon()
              }
              WebSymbolJsKind.Property -> AllIcons.Nodes.Property
              WebSymbolJsKind.Method -> AllIcons.Nodes.Method
              WebSymbolJsKind.Enum -> JavaScriptPsiIcons.Classes.Typescript_Enum
              WebSymbolJsKind.Alias -> JavaScriptPsiIcons.Classes.TypeScript_alias
              WebSymbolJsKind.Module -> JavaScriptPsiIcons.Classes.Typescript_Module
              WebSymbolJsKind.Type -> AllIcons.Nodes.Type
            },
          )
        }
      ?: decorated
    }
    else item
}
