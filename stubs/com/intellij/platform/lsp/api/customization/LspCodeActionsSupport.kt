// Stand-in for the host platform's LSP client API: whether the server's code actions are offered as intentions.
package com.intellij.platform.lsp.api.customization

open class LspCodeActionsSupport {
  open val intentionActionsSupport: Boolean = true
}
