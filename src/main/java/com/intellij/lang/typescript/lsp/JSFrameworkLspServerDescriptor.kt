/*
 * Base for project-wide LSP servers that run a downloaded Node.js package over stdio;
 * go-to-definition, hover, completion, diagnostics and formatting default to off here.
 * startServerProcess checks the interpreter, gets the executable from the downloader, launches it
 * through a Node target run and keeps that run and the package version. The kept run translates
 * file paths between local and target form and builds the initialization options, so
 * findLocalFileByPath and createInitializationOptions need the server started first. The stored
 * version starts as the package version and is replaced by the one the server reports, if it
 * parses.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptions
import com.intellij.javascript.nodejs.execution.ProcessWithCmdLine
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodeInterpreter
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspServerListener
import com.intellij.platform.lsp.api.ProjectWideLspServerDescriptor
import com.intellij.util.text.SemVer
import kotlin.text.Charsets
import org.eclipse.lsp4j.InitializeResult
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
abstract class JSFrameworkLspServerDescriptor(
  project: Project,
  val downloader: LspServerDownloader,
  presentableName: String,
) : ProjectWideLspServerDescriptor(project, presentableName) {
  override val lspGoToDefinitionSupport: Boolean = false

  override val lspHoverSupport: Boolean = false

  override val lspCompletionSupport: Nothing? = null

  override val lspDiagnosticsSupport: Nothing? = null

  override val lspFormattingSupport: Nothing? = null

  /**
   * Null until startServerProcess completes a launch.
   */
  private var nodeTarget: NodeTargetRun? = null
  private var serverVersion: SemVer? = null

  // Not used: the server process is started by startServerProcess
  final override fun createCommandLine(): GeneralCommandLine = throw RuntimeException()

  fun getVersion(): SemVer? = serverVersion

  override val lspServerListener: LspServerListener = object : LspServerListener {
    // A reported "2.0.1" replaces the stored version; a missing or unparseable version leaves the
    // package version in place.
    override fun serverInitialized(params: InitializeResult) {
      params.serverInfo?.version
        ?.let(SemVer::parseFromText)
        ?.let { serverVersion = it }
    }
  }

  override fun startServerProcess(): OSProcessHandler {
    val nodeJsInterpreter = NodeJsInterpreterManager.getInstance(project).interpreter
    // Only local and WSL interpreters pass; any other kind, or no interpreter at all, fails before
    // the package is resolved.
    if (nodeJsInterpreter !is NodeJsLocalInterpreter && nodeJsInterpreter !is WslNodeInterpreter) {
      throw ExecutionException(JavaScriptBundle.message("lsp.interpreter.error"))
    }
    // A reference without a constant package cannot be launched, so this error names the server
    // rather than a package.
    val packageRef = downloader.getSelectedPackageRef(project)
    val nodePackage = packageRef.constantPackage
                      ?: throw ExecutionException(JavaScriptBundle.message("lsp.executable.error", presentableName))

    val executable = downloader.getExecutable(packageRef)
                     ?: throw ExecutionException(JavaScriptBundle.message("lsp.executable.error", nodePackage.name))

    val nodeTarget = NodeTargetRun(nodeJsInterpreter, project, null, NodeTargetRunOptions.of(false))
    nodeTarget.commandLineBuilder.let {
      // The executable path is converted into the target's path form before being passed to Node.
      it.addParameter(nodeTarget.path(executable))
      // The server talks LSP over standard input and output, encoded as UTF-8.
      it.addParameter("--stdio")
      it.setCharset(Charsets.UTF_8)
    }

    LOG.info("Starting ${javaClass.name} LSP server. Node.js version ${nodeJsInterpreter.cachedVersion}, path: ${nodeJsInterpreter.presentableName}")

    // Fields are assigned only after the process starts, so a launch that throws leaves them
    // unchanged.
    val processWithCmdLine: ProcessWithCmdLine = nodeTarget.startProcessEx()
    this.nodeTarget = nodeTarget
    this.serverVersion = nodePackage.version
    return processWithCmdLine.processHandler as OSProcessHandler
  }

  /**
   * Before launch there is no target, so the base path is used; a null conversion or a logged
   * IllegalArgumentException also falls back to it.
   */
  override fun getFilePath(file: VirtualFile): String {
    try {
      val target = nodeTarget
      if (target != null) {
        return target.convertLocalPathToTargetPath(file.path) ?: return super.getFilePath(file)
      }
    }
    catch (e: IllegalArgumentException) {
      LOG.error(e)
    }
    return super.getFilePath(file)
  }

  override fun findLocalFileByPath(path: String): VirtualFile? {
    try {
      // Requires a started server; if conversion rejects the path, the error is logged and the raw
      // path is looked up instead.
      val absolutePath = nodeTarget!!.convertTargetPathToLocalPath(path)
      return super.findLocalFileByPath(absolutePath)
    }
    catch (e: IllegalArgumentException) {
      LOG.error(e)
    }
    return super.findLocalFileByPath(path)
  }

  override fun createInitializationOptions(): Any {
    // Local classes whose public fields serialize to options shaped as typescript.tsdk holding the
    // service directory.
    class TypescriptSdkState(path: String) {
      @JvmField
      val tsdk: String = path
    }

    class State(path: String) {
      @JvmField
      val typescript: TypescriptSdkState = TypescriptSdkState(path)
    }

    // The directory is computed under a read action, then converted to the path the server process
    // sees.
    val serviceDirectory = runReadAction { getTypeScriptServiceDirectory(project) }
    return State(nodeTarget!!.convertLocalPathToTargetPath(serviceDirectory))
  }
}
