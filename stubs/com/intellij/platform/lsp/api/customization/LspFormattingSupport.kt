// Stand-in for the host platform's LSP client API: formatting of files by the server (the stand-in formats nothing through it).
package com.intellij.platform.lsp.api.customization

open class LspFormattingSupport
