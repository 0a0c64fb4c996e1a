// Stand-in for the host platform's LSP client API: a started LSP server, seen from its callers.
package com.intellij.platform.lsp.api

interface LspServer {
  val descriptor: LspServerDescriptor
}
