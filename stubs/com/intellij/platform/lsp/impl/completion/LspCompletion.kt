// Stand-in for the host platform's LSP client: hands a server's completion entries to a completion result.
package com.intellij.platform.lsp.impl.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.editor.Document
import com.intellij.platform.lsp.impl.LspServerImpl

fun <T> processCompletionItemsImpl(server: LspServerImpl,
                                   document: Document,
                                   offset: Int,
                                   resultSet: CompletionResultSet,
                                   items: List<T>,
                                   createLookupElement: (T) -> LookupElement) {
  for (item in items) {
    resultSet.addElement(createLookupElement(item))
  }
}
