// Stand-in for the host platform's LSP client: one LSP server process, started from its descriptor and spoken to through lsp4j.
package com.intellij.platform.lsp.impl

import com.intellij.execution.process.OSProcessHandler
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspServer
import com.intellij.platform.lsp.api.LspServerDescriptor
import com.intellij.platform.lsp.impl.highlighting.DiagnosticAndQuickFixes
import org.eclipse.lsp4j.ClientCapabilities
import org.eclipse.lsp4j.CompletionCapabilities
import org.eclipse.lsp4j.ConfigurationParams
import org.eclipse.lsp4j.Diagnostic
import org.eclipse.lsp4j.DidChangeTextDocumentParams
import org.eclipse.lsp4j.DidOpenTextDocumentParams
import org.eclipse.lsp4j.HoverCapabilities
import org.eclipse.lsp4j.InitializeParams
import org.eclipse.lsp4j.InitializedParams
import org.eclipse.lsp4j.MessageActionItem
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.PublishDiagnosticsCapabilities
import org.eclipse.lsp4j.PublishDiagnosticsParams
import org.eclipse.lsp4j.RegistrationParams
import org.eclipse.lsp4j.ServerCapabilities
import org.eclipse.lsp4j.ShowMessageRequestParams
import org.eclipse.lsp4j.TextDocumentClientCapabilities
import org.eclipse.lsp4j.TextDocumentContentChangeEvent
import org.eclipse.lsp4j.TextDocumentItem
import org.eclipse.lsp4j.UnregistrationParams
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier
import org.eclipse.lsp4j.WorkDoneProgressCreateParams
import org.eclipse.lsp4j.WorkspaceClientCapabilities
import org.eclipse.lsp4j.WorkspaceFolder
import org.eclipse.lsp4j.launch.LSPLauncher
import org.eclipse.lsp4j.services.LanguageClient
import org.eclipse.lsp4j.services.LanguageServer
import java.net.URI
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class LspServerImpl(override val descriptor: LspServerDescriptor) : LspServer {
  private var processHandler: OSProcessHandler? = null
  internal var languageServer: LanguageServer? = null
    private set
  internal var capabilities: ServerCapabilities? = null
    private set

  /** The last diagnostics published for each file path. */
  private val diagnostics = ConcurrentHashMap<String, List<Diagnostic>>()

  /** The text last sent for each open file path, and its version. */
  private val sentTexts = ConcurrentHashMap<String, Pair<String, Int>>()

  @Volatile
  var isRunning: Boolean = false
    private set

  @Volatile
  var isMalfunctioned: Boolean = false
    private set

  val requestExecutor: LspServerRequestExecutor = LspServerRequestExecutor(this)

  /** Starts the process and runs the initialize handshake; a failure marks the server malfunctioned. */
  fun start() {
    try {
      val handler = descriptor.startServerProcess()
      processHandler = handler
      val launcher = LSPLauncher.createClientLauncher(Client(), handler.process.inputStream, handler.process.outputStream)
      launcher.startListening()
      val server = launcher.remoteProxy
      val params = InitializeParams().apply {
        processId = ProcessHandle.current().pid().toInt()
        // what the stand-in reads: published diagnostics, completion and hover
        capabilities = ClientCapabilities().apply {
          textDocument = TextDocumentClientCapabilities().apply {
            publishDiagnostics = PublishDiagnosticsCapabilities()
            completion = CompletionCapabilities()
            hover = HoverCapabilities()
          }
          workspace = WorkspaceClientCapabilities()
        }
        workspaceFolders = descriptor.roots.map { WorkspaceFolder(uri(descriptor.getFilePath(it)), it.name) }
        @Suppress("DEPRECATION")
        rootUri = workspaceFolders.firstOrNull()?.uri
        initializationOptions = descriptor.createInitializationOptions()
      }
      // In this stub, start blocks the calling thread for up to TIMEOUT_SECONDS waiting for the
      // initialize answer, whereas the platform's client starts servers in the background.
      val result = server.initialize(params).get(TIMEOUT_SECONDS, TimeUnit.SECONDS)
      server.initialized(InitializedParams())
      capabilities = result.capabilities
      languageServer = server
      isRunning = true
      descriptor.lspServerListener?.serverInitialized(result)
    }
    catch (e: Exception) {
      LspServerDescriptor.LOG.warn("${descriptor.presentableName} LSP server failed to start", e)
      isMalfunctioned = true
      processHandler?.destroyProcess()
    }
  }

  fun stop() {
    val server = languageServer
    isRunning = false
    languageServer = null
    if (server != null) {
      runCatching { server.shutdown().get(5, TimeUnit.SECONDS); server.exit() }
    }
    processHandler?.destroyProcess()
  }

  /** The diagnostics the server last published for the file (none before its first answer). */
  fun getDiagnosticsAndQuickFixes(file: VirtualFile): List<DiagnosticAndQuickFixes> {
    if (synchronizeFile(file) == null) return emptyList()
    return diagnostics[descriptor.getFilePath(file)].orEmpty().map { DiagnosticAndQuickFixes(it, emptyList()) }
  }

  /** Opens the file on the server, or sends its changed text; gives the file's URI, or null when the server is not running. */
  internal fun synchronizeFile(file: VirtualFile): String? {
    val server = languageServer ?: return null
    val path = descriptor.getFilePath(file)
    val uri = uri(path)
    val text = FileDocumentManager.getInstance().getDocument(file)?.text ?: VfsUtilCore.loadText(file)
    val sent = sentTexts[path]
    if (sent == null) {
      server.textDocumentService.didOpen(DidOpenTextDocumentParams(TextDocumentItem(uri, LspServerDescriptor.getLanguageId(file), 1, text)))
      sentTexts[path] = text to 1
    }
    else if (sent.first != text) {
      val version = sent.second + 1
      server.textDocumentService.didChange(DidChangeTextDocumentParams(VersionedTextDocumentIdentifier(uri, version),
                                                                       listOf(TextDocumentContentChangeEvent(text))))
      sentTexts[path] = text to version
    }
    return uri
  }

  /** The LSP position of an offset in the file's text. */
  internal fun position(file: VirtualFile, offset: Int): Position {
    val document = FileDocumentManager.getInstance().getDocument(file)!!
    val line = document.getLineNumber(offset)
    return Position(line, offset - document.getLineStartOffset(line))
  }

  private inner class Client : LanguageClient {
    override fun publishDiagnostics(params: PublishDiagnosticsParams) {
      // This stub only stores the file's newest list, replacing the earlier one; the platform's
      // client also re-runs highlighting of the file when diagnostics arrive.
      diagnostics[descriptor.getFilePath(params.uri)] = params.diagnostics
    }

    override fun telemetryEvent(`object`: Any?) {
    }

    override fun showMessage(params: MessageParams) {
      LspServerDescriptor.LOG.info("${descriptor.presentableName}: ${params.message}")
    }

    /**
     * In this stub, a message request gets a null answer at once, as if no action were chosen; the
     * platform shows such requests to the user with their actions.
     */
    override fun showMessageRequest(params: ShowMessageRequestParams): CompletableFuture<MessageActionItem?> =
      CompletableFuture.completedFuture(null)

    override fun logMessage(params: MessageParams) {
      LspServerDescriptor.LOG.debug("${descriptor.presentableName}: ${params.message}")
    }

    // No workspace settings are kept: each asked item has none.
    override fun configuration(params: ConfigurationParams): CompletableFuture<List<Any?>> =
      CompletableFuture.completedFuture(params.items.map { null })

    /**
     * In this stub, dynamic registrations are accepted but ignored, so features a server registers
     * after initialize never take effect here, unlike in the platform's client.
     */
    override fun registerCapability(params: RegistrationParams): CompletableFuture<Void?> = CompletableFuture.completedFuture(null)

    override fun unregisterCapability(params: UnregistrationParams): CompletableFuture<Void?> = CompletableFuture.completedFuture(null)

    override fun createProgress(params: WorkDoneProgressCreateParams): CompletableFuture<Void?> = CompletableFuture.completedFuture(null)
  }

  private fun LspServerDescriptor.getFilePath(uri: String): String = Path.of(URI(uri)).toString()

  companion object {
    private const val TIMEOUT_SECONDS = 60L

    private fun uri(path: String): String = Path.of(path).toUri().toString()
  }
}
