// Stand-in for the host platform's LSP client API: turns an LSP completion item into a lookup element.
package com.intellij.platform.lsp.api.customization

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import org.eclipse.lsp4j.CompletionItem

open class LspCompletionSupport {
  /** The item's label, inserting its insert text where it has one. */
  open fun createLookupElement(parameters: CompletionParameters, item: CompletionItem): LookupElement? =
    LookupElementBuilder.create(item, item.insertText ?: item.label).withPresentableText(item.label)
}
