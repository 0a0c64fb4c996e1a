/*
 * Receives callbacks from the Flow language server. Published diagnostics are forwarded to the
 * highlighting cache, while telemetry, shown messages and log output are ignored.
 */
package com.intellij.lang.javascript.flow.lsp

import org.eclipse.lsp4j.MessageActionItem
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.PublishDiagnosticsParams
import org.eclipse.lsp4j.ShowMessageRequestParams
import org.eclipse.lsp4j.services.LanguageClient
import java.util.concurrent.CompletableFuture

class FlowJSLanguageClient(private val highlightingCache: FlowJSHighlightingCache) : LanguageClient {
    override fun telemetryEvent(`object`: Any) {

    }

    override fun publishDiagnostics(diagnostics: PublishDiagnosticsParams) = highlightingCache.publishDiagnostics(diagnostics)

    override fun showMessage(messageParams: MessageParams) {

    }

    /**
     * No future is returned, so the server's message requests get no answer from this client.
     */
    override fun showMessageRequest(requestParams: ShowMessageRequestParams): CompletableFuture<MessageActionItem>? {
        return null
    }

    override fun logMessage(message: MessageParams) {

    }

}
