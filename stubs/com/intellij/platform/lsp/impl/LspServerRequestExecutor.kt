// Stand-in for the host platform's LSP client: the requests sent to a running LSP server, answered synchronously.
package com.intellij.platform.lsp.impl

import com.intellij.openapi.vfs.VirtualFile
import org.eclipse.lsp4j.CompletionItem
import org.eclipse.lsp4j.CompletionParams
import org.eclipse.lsp4j.HoverParams
import org.eclipse.lsp4j.MarkupContent
import org.eclipse.lsp4j.MarkupKind
import org.eclipse.lsp4j.TextDocumentIdentifier
import java.util.concurrent.TimeUnit

class LspServerRequestExecutor(private val server: LspServerImpl) {
  /** The server's completion items at the offset; none when it is not running. */
  fun getCompletionItems(file: VirtualFile, offset: Int, isAutoPopup: Boolean): List<CompletionItem> {
    val uri = server.synchronizeFile(file) ?: return emptyList()
    val params = CompletionParams(TextDocumentIdentifier(uri), server.position(file, offset))
    val answer = server.languageServer!!.textDocumentService.completion(params).get(TIMEOUT_SECONDS, TimeUnit.SECONDS) ?: return emptyList()
    return if (answer.isLeft) answer.left else answer.right.items
  }

  /** The item with its details filled in by the server, or the item itself when the server resolves none. */
  fun getResolvedCompletionItem(item: CompletionItem): CompletionItem {
    val languageServer = server.languageServer ?: return item
    if (server.capabilities?.completionProvider?.resolveProvider != true) return item
    return languageServer.textDocumentService.resolveCompletionItem(item).get(TIMEOUT_SECONDS, TimeUnit.SECONDS) ?: item
  }

  /** The server's hover at the offset as one markup text, or null when it has none. */
  fun getHoverInformation(file: VirtualFile, offset: Int): HoverInformation? {
    val uri = server.synchronizeFile(file) ?: return null
    val params = HoverParams(TextDocumentIdentifier(uri), server.position(file, offset))
    val hover = server.languageServer!!.textDocumentService.hover(params).get(TIMEOUT_SECONDS, TimeUnit.SECONDS) ?: return null
    val contents = hover.contents
    if (contents.isRight) return HoverInformation(contents.right)
    // Marked strings are joined as markdown, code blocks fenced with their language.
    val text = contents.left.joinToString("\n\n") { part ->
      if (part.isLeft) part.left else "```${part.right.language}\n${part.right.value}\n```"
    }
    return HoverInformation(MarkupContent(MarkupKind.MARKDOWN, text))
  }

  class HoverInformation(val markupContent: MarkupContent)

  private companion object {
    const val TIMEOUT_SECONDS = 60L
  }
}
