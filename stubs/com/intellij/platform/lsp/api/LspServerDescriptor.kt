// Stand-in for the host platform's LSP client API: how an LSP server is started and which files it serves.
package com.intellij.platform.lsp.api

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.customization.LspCodeActionsSupport
import com.intellij.platform.lsp.api.customization.LspCompletionSupport
import org.eclipse.lsp4j.ConfigurationItem

abstract class LspServerDescriptor(val project: Project, val presentableName: String, vararg val roots: VirtualFile) {
  abstract fun isSupportedFile(file: VirtualFile): Boolean

  abstract fun createCommandLine(): GeneralCommandLine

  @Throws(ExecutionException::class)
  open fun startServerProcess(): OSProcessHandler = OSProcessHandler(createCommandLine())

  /** The file's path as the server sees it (its URIs are built from it). */
  open fun getFilePath(file: VirtualFile): String = file.path

  protected open fun findLocalFileByPath(path: String): VirtualFile? = LocalFileSystem.getInstance().findFileByPath(path)

  /** Sent as the initialize request's initializationOptions. */
  open fun createInitializationOptions(): Any? = null

  open val lspServerListener: LspServerListener? = null

  /** The answer to the server's workspace/configuration request for one item (a section of the settings); null if none. */
  open fun getWorkspaceConfiguration(item: ConfigurationItem): Any? = null

  // Which of the host's own LSP-based editor features use this server (the stand-in has none of them).
  open val lspGoToDefinitionSupport: Boolean = true

  open val lspHoverSupport: Boolean = true

  open val lspCompletionSupport: LspCompletionSupport? = LspCompletionSupport()

  open val lspDiagnosticsSupport: Any? = null

  open val lspFormattingSupport: Any? = null

  open val lspCodeActionsSupport: LspCodeActionsSupport? = LspCodeActionsSupport()

  companion object {
    @JvmField
    val LOG: Logger = Logger.getInstance(LspServerDescriptor::class.java)

    /** The LSP language id of the file, from its extension ("" when it has none). */
    fun getLanguageId(file: VirtualFile): String = when (val extension = file.extension?.lowercase() ?: "") {
      "ts", "mts", "cts" -> "typescript"
      "tsx" -> "typescriptreact"
      "js", "mjs", "cjs" -> "javascript"
      "jsx" -> "javascriptreact"
      else -> extension
    }
  }
}
