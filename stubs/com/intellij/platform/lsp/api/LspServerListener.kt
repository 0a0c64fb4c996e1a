// Stand-in for the host platform's LSP client API: told when a server has answered its initialize request.
package com.intellij.platform.lsp.api

import org.eclipse.lsp4j.InitializeResult

interface LspServerListener {
  fun serverInitialized(params: InitializeResult) {
  }
}
