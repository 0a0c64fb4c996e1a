package com.intellij.lang.javascript.flow.lsp

import com.intellij.execution.process.ProcessHandler
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.flow.FlowJSSettingsManager
import com.intellij.lang.javascript.flow.flowconfig.FlowJSConfig
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceConnector
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project

import java.io.OutputStream
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import org.eclipse.lsp4j.ClientCapabilities
import org.eclipse.lsp4j.InitializeParams
import org.eclipse.lsp4j.InitializeResult
import org.eclipse.lsp4j.InitializedParams
import org.eclipse.lsp4j.launch.LSPLauncher
import org.eclipse.lsp4j.services.LanguageServer

private const val INITIALIZE_TIMEOUT_SECONDS = 20L

/**
 * Starts `flow lsp` in the directory of the Flow project and speaks LSP with it over the process's
 * standard streams; published diagnostics go to the highlighting cache.
 */
class FlowJSLanguageServerConnector(private val project: Project, private val config: FlowJSConfig) : JSLanguageServiceConnector, Disposable {
  val myHighlightingCache: FlowJSHighlightingCache = FlowJSHighlightingCache(project, config, this)

  val myOpenedFilesTracker: FlowJSOpenedFilesTracker = FlowJSOpenedFilesTracker(this)

  /**
   * The server's proxy; null until the process has been started.
   */
  @Volatile
  var server: LanguageServer? = null
    private set

  @Volatile
  private var initializeFuture: CompletableFuture<InitializeResult>? = null

  @Volatile
  private var initializeError: String? = null

  override fun connect(): ProcessHandler? {
    val executable = FlowJSSettingsManager.getFlowExecutable(config.configDirectory, project)
    if (executable == null) {
      initializeError = JavaScriptBundle.message("flow.js.executable.not.set")
      return null
    }
    val commandLine = executable.createCommandLine(project)
    commandLine.addParameter("lsp")
    commandLine.setWorkDirectory(config.configDirectory.path)
    val process = commandLine.createProcess()

    val launcher = LSPLauncher.createClientLauncher(FlowJSLanguageClient(myHighlightingCache), process.inputStream, process.outputStream)
    launcher.startListening()
    val languageServer = launcher.remoteProxy
    server = languageServer

    val params = InitializeParams()
    params.processId = ProcessHandle.current().pid().toInt()
    params.rootUri = toURI(config.configDirectory)
    params.capabilities = ClientCapabilities()
    initializeFuture = languageServer.initialize(params)
    // The process's output belongs to the LSP reader: the handler reads none, stops the process and tells when it has ended.
    return object : ProcessHandler() {
      init {
        process.onExit().thenAccept { notifyProcessTerminated(it.exitValue()) }
      }

      override fun destroyProcessImpl() = process.destroy()

      override fun detachProcessImpl() = notifyProcessDetached()

      override fun detachIsDefault(): Boolean = false

      override fun getProcessInput(): OutputStream = process.outputStream
    }
  }

  /**
   * Ready once the server answered `initialize`; `initialized` is then sent. False on a timeout.
   */
  override fun awaitReadyNotification(process: ProcessHandler): Boolean {
    val future = initializeFuture ?: return false
    try {
      future.get(INITIALIZE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
    }
    catch (e: TimeoutException) {
      return false
    }
    server?.initialized(InitializedParams())
    return true
  }

  override fun getInitializeError(): String? = initializeError

  override fun dispose() {
    // The highlighting cache and the opened-files tracker are disposed with this connector.
    server = null
  }
}
