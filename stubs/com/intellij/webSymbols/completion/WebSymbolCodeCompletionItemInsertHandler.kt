// Stand-in for the web-symbols plug-in's WebSymbolCodeCompletionItemInsertHandler: a step run when a symbol's completion is inserted.
package com.intellij.webSymbols.completion

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement

interface WebSymbolCodeCompletionItemInsertHandler {
  /** Edits the document for the inserted item; a returned runnable runs after. */
  fun prepare(context: InsertionContext, item: LookupElement, completeAfterInsert: Boolean): Runnable?
}
