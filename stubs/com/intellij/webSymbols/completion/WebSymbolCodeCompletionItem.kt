// Stand-in for the web-symbols plug-in's WebSymbolCodeCompletionItem: a completion offered for a symbol name (shown under its display name, inserted through its handlers).
package com.intellij.webSymbols.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.webSymbols.WebSymbol
import javax.swing.Icon

interface WebSymbolCodeCompletionItem {
  val name: String

  val symbol: WebSymbol?
    get() = null

  /** Where in the completed name the item's name starts. */
  val offset: Int
    get() = 0

  val displayName: String?
    get() = null

  val insertHandlers: List<WebSymbolCodeCompletionItemInsertHandler>
    get() = emptyList()

  /** Whether completion goes on after the item is inserted (the item is only a prefix of names); the stand-in's items are whole names. */
  val isCompleteAfterInsert: Boolean
    get() = false

  /** The type shown beside the item. */
  val typeText: String?
    get() = null

  val icon: Icon?
    get() = null

  fun withDisplayName(displayName: String?): WebSymbolCodeCompletionItem =
    Item(name, symbol, displayName, insertHandlers, typeText, icon)

  fun withInsertHandlerAdded(insertHandler: WebSymbolCodeCompletionItemInsertHandler): WebSymbolCodeCompletionItem =
    Item(name, symbol, displayName, insertHandlers + insertHandler, typeText, icon)

  fun withTypeText(typeText: String?): WebSymbolCodeCompletionItem =
    Item(name, symbol, displayName, insertHandlers, typeText, icon)

  fun withIcon(icon: Icon?): WebSymbolCodeCompletionItem =
    Item(name, symbol, displayName, insertHandlers, typeText, icon)

  /** Adds the item's name to the result, shown under its display name and inserted through its handlers, at the given priority. */
  fun addToResult(parameters: CompletionParameters, result: CompletionResultSet, baseItemPriority: Double = 0.0) {
    val handlers = insertHandlers
    val element = LookupElementBuilder.create(name)
      .withPresentableText(displayName ?: name)
      .withIcon(icon)
      .withInsertHandler { context, item: LookupElement -> handlers.forEach { it.prepare(context, item, false)?.run() } }
    result.addElement(PrioritizedLookupElement.withPriority(element, baseItemPriority))
  }

  companion object {
    @JvmStatic
    @JvmOverloads
    fun create(name: String, symbol: WebSymbol? = null): WebSymbolCodeCompletionItem =
      Item(name, symbol)

    private data class Item(override val name: String,
                            override val symbol: WebSymbol?,
                            override val displayName: String? = null,
                            override val insertHandlers: List<WebSymbolCodeCompletionItemInsertHandler> = emptyList(),
                            override val typeText: String? = null,
                            override val icon: Icon? = null)
      : WebSymbolCodeCompletionItem
  }
}
