// Stand-in for the host platform's LSP client API: turns an LSP completion item into a lookup element.
package com.intellij.platform.lsp.api.customization

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import org.eclipse.lsp4j.CompletionItem
import javax.swing.Icon

open class LspCompletionSupport {
  /** The item's label, inserting its insert text where it has one, with its type text and icon. */
  open fun createLookupElement(parameters: CompletionParameters, item: CompletionItem): LookupElement? =
    LookupElementBuilder.create(item, item.insertText ?: item.label).withPresentableText(item.label)
      .withTypeText(getTypeText(item)).withIcon(getIcon(item))

  /** The item's detail. */
  protected open fun getTypeText(item: CompletionItem): String? = item.detail

  protected open fun getIcon(item: CompletionItem): Icon? = null
}
