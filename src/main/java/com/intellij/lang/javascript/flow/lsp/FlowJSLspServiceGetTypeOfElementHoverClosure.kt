/*
 * Builds hover queries in curried form: the params come first, then the server, giving the Hover
 * future that type text is read from.
 */
package com.intellij.lang.javascript.flow.lsp

import java.util.concurrent.CompletableFuture

import org.eclipse.lsp4j.Hover
import org.eclipse.lsp4j.HoverParams
import org.eclipse.lsp4j.services.LanguageServer

object FlowJSLspServiceGetTypeOfElementHoverClosure : (HoverParams) -> (LanguageServer) -> CompletableFuture<Hover> {
  override fun invoke(p: HoverParams): (LanguageServer) -> CompletableFuture<Hover> = { it.textDocumentService.hover(p) }
}
