/*
 * Wraps an LSP completion item and its completion parameters as a TypeScript service completion
 * entry, named by the item's label and delegating lookup creation to the given
 * LspCompletionSupport.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.platform.lsp.api.customization.LspCompletionSupport
import org.eclipse.lsp4j.CompletionItem

class LspCompletionEntry(
  private val completionSupport: LspCompletionSupport,
  val parameters: CompletionParameters,
  val item: CompletionItem,
): TypeScriptService.CompletionEntryBase() {

  override val name: String get() = item.label

  /**
   * Throws NullPointerException if the support returns no lookup element for this item.
   */
  override fun createLookupElement(): LookupElement = completionSupport.createLookupElement(parameters, item)!!
}
