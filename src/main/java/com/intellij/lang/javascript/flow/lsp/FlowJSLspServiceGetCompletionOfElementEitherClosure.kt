/*
 * Wraps a completion request as a function that the service passes to submitQuery. It builds
 * CompletionParams from the document and position stored in DefinitionParams.
 */
package com.intellij.lang.javascript.flow.lsp

import java.util.concurrent.CompletableFuture

import org.eclipse.lsp4j.CompletionItem
import org.eclipse.lsp4j.CompletionList
import org.eclipse.lsp4j.CompletionParams
import org.eclipse.lsp4j.DefinitionParams
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer

class FlowJSLspServiceGetCompletionOfElementEitherClosure(
  private val params: DefinitionParams
) : (LanguageServer) -> CompletableFuture<Either<List<CompletionItem>, CompletionList>> {
  /**
   * The future yields either a plain item list or a CompletionList.
   */
  override fun invoke(languageServer: LanguageServer) =
    languageServer.textDocumentService.completion(CompletionParams(params.textDocument, params.position))
}
