/*
 * Builds definition queries in curried form: the params come first, then the server, and the
 * result is the definition future.
 */
package com.intellij.lang.javascript.flow.lsp

import java.util.concurrent.CompletableFuture

import org.eclipse.lsp4j.DefinitionParams
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.LocationLink
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer

object FlowJSLspServiceGetDefinitionOfElementDefinitionClosure : (DefinitionParams) -> (LanguageServer) -> CompletableFuture<Either<List<Location>, List<LocationLink>>> {
  /**
   * p is captured unchanged, and the service also uses the same object as its cache key.
   */
  override fun invoke(p: DefinitionParams): (LanguageServer) -> CompletableFuture<Either<List<Location>, List<LocationLink>>> =
    { it.textDocumentService.definition(p) }
}
