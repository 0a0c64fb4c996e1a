/*
 * Builds and starts a Node.js process on a run target, which may be the local machine or a remote
 * one. Node options, environment variables, uploads and port bindings are first collected on a
 * command-line builder and on the setup's environment request. startProcessEx then arranges the
 * command line and prepares the environment. It resolves the shared environment promise, uploads
 * volumes and waits for every path and port value queued for the command line. Only after that
 * does it build the command line, create the process and wrap it in a handler tagged with this
 * run. Path and port requests register callbacks on that single promise, so they must come before
 * the process is started.
 */
package com.intellij.javascript.nodejs.execution

import com.intellij.execution.ExecutionException
import com.intellij.execution.Platform
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.LocalPtyOptions
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.target.ResolvedPortBinding
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.target.TargetPlatform
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.execution.target.TargetProgressIndicatorAdapter
import com.intellij.execution.target.TargetedCommandLine
import com.intellij.execution.target.TargetedCommandLineBuilder
import com.intellij.execution.target.getTargetType
import com.intellij.execution.target.local.LocalTargetEnvironment
import com.intellij.execution.target.local.LocalTargetEnvironmentRequest
import com.intellij.execution.target.value.DeferredLocalTargetValue
import com.intellij.execution.target.value.DeferredTargetValue
import com.intellij.execution.target.value.TargetValue
import com.intellij.execution.target.value.getUploadRootForLocalPath
import com.intellij.execution.util.ProgramParametersConfigurator
import com.intellij.javascript.debugger.CommandLineDebugConfigurator
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.NodeTargetRunSetup
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpManager
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpNodePackage
import com.intellij.javascript.nodejs.npm.NpmManager
import com.intellij.javascript.nodejs.npm.NpmNodePackage
import com.intellij.javascript.nodejs.npm.NpmUtil
import com.intellij.javascript.nodejs.reference.NodePathManager
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.modules.NodeModuleUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PathUtil
import com.intellij.util.ThreeState
import com.intellij.util.io.BaseOutputReader
import com.pty4j.PtyProcess
import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference
import java.util.function.UnaryOperator
import kotlin.io.path.relativeTo
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

/**
 * The setup defaults to one created by the interpreter from the given options. Its request is the
 * environment request that every later upload, port binding and the command-line builder share.
 */
class NodeTargetRun @JvmOverloads @Throws(ExecutionException::class) constructor(val interpreter: NodeJsInterpreter,
                    val project: Project,
                    private val debugConfigurator: CommandLineDebugConfigurator?,
                    val options: NodeTargetRunOptions,
                    private val interpreterRunSetup: NodeTargetRunSetup = interpreter.createTargetRunSetup(project, options)) {

  /**
   * Converts the deprecated Options into NodeTargetRunOptions, once for the default setup and once
   * for the primary constructor. It then records their node options.
   */
  @JvmOverloads
  @Throws(ExecutionException::class)
  constructor(interpreter: NodeJsInterpreter,
              project: Project,
              configurator: CommandLineDebugConfigurator?,
              options: Options,
              setup: NodeTargetRunSetup = interpreter.createTargetRunSetup(project, with(NodeTargetRunOptions) { options.toNewOptions() })
  ) : this(interpreter, project, configurator, with(NodeTargetRunOptions) { options.toNewOptions() }, setup) {
    // These options are stored with the environment-only flag off, so prepareCommandLine may place
    // them on the command line instead of only in NODE_OPTIONS.
    addNodeOptions(false, options.nodeOptions.map { TargetValue.fixed(it) })
  }

  /**
   * Upload volumes and port bindings are appended to this request before prepareEnvironment runs;
   * additions after that are not part of the prepared environment.
   */
  val request: TargetEnvironmentRequest = interpreterRunSetup.request
  /**
   * Captured once at construction: the calling thread's current indicator, or an empty one when
   * none is running.
   */
  private val progress = EmptyProgressIndicator.notNullize(ProgressManager.getInstance().progressIndicator)
  val commandLineBuilder: TargetedCommandLineBuilder = TargetedCommandLineBuilder(request).apply { charset = StandardCharsets.UTF_8 }

  /**
   * Resolved once in provideEnvironment with the prepared environment and its indicator. Every
   * deferred path or port value is completed from a callback chained here.
   */
  private val environmentPromise = AsyncPromise<Pair<TargetEnvironment, TargetProgressIndicator>>()
  /**
   * Chained promises from requestUploadIntoTarget, localPortBinding and targetPortBinding.
   * provideEnvironment waits on each before the command line is built. convertLocalPathToTarget
   * does not add to this list.
   */
  private val dependingOnEnvironmentPromise = ArrayList<Promise<Unit>>()
  /**
   * Read by provideEnvironment, which uploads per volume, and by its thread assertion.
   */
  internal val uploads = ArrayList<Upload>()

  /**
   * Only YarnPnpNodePackage instances are kept (see withRequiredNodePackage). A non-empty list
   * makes the wrapping decision consult the project's package manager even without pnp files.
   */
  private val myRequiredNodePackages = mutableListOf<YarnPnpNodePackage>()
  /**
   * Null leaves the Yarn wrapping decision to shouldWrapWithYarnNodeCommand; a non-null value is
   * returned as the decision, unless the deprecated flag below is false.
   */
  var enableWrappingWithYarnNode: Boolean? = null
  @Deprecated("Use enableWrappingWithYarnNode instead",
              ReplaceWith("enableWrappingWithYarnNode ?: true"))
  /**
   * When false, wrapping is disabled before enableWrappingWithYarnNode is even consulted.
   */
  var enableWrappingWithYarnPnpNode: Boolean = true

  /**
   * Maps an original local directory to its temporary copy, filled by copyIfNeeded. It is used to
   * translate paths in both directions.
   */
  private val copiedUploadVolumes = mutableMapOf<Path, Path>()
  /**
   * Each option carries a flag that decides whether it may appear on the command line or only in
   * NODE_OPTIONS.
   */
  private val nodeOptions = ArrayList<NodeOptionValue>()
  /**
   * Applied in configureUserEnvironment and prependNodeDirToPATH, so it must be set before the
   * process is started.
   */
  var envData: EnvironmentVariablesData = EnvironmentVariablesData.DEFAULT

  @Throws(ExecutionException::class)
  fun startProcess(): ProcessHandler {
    // Discards the command line and environment that startProcessEx also returns.
    return startProcessEx().processHandler
  }

  @Throws(ExecutionException::class)
  private fun prepareCommandLine(): Pair<TargetedCommandLine, TargetEnvironment> {
    // The setup's environment goes in first, so the color variables added for non-PTY runs only
    // fill keys it left unset.
    configureUserEnvironment()
    val yarnPnpNode = configureYarnPnpNode()
    debugConfigurator?.configure(this)
    configureNodePathForPnpm()

    // Runs after the Yarn and debugger configuration so the PATH change sees the final builder
    // state.
    interpreterRunSetup.prependNodeDirToPATH(commandLineBuilder, envData)
    // If no Yarn wrapping happens and the exe path is set or still unresolved, all options go into
    // NODE_OPTIONS. Otherwise the command-line options are inserted as parameters and the
    // environment-only ones still go to NODE_OPTIONS. With wrapping they go at index 1, after the
    // first parameter placed by the Yarn configuration. For example, parameters [a, s.js] with
    // option --inspect become [a, --inspect, s.js]; without wrapping they become [--inspect, a,
    // s.js].
    if (!yarnPnpNode && isExePathDefined()) {
      passNodeOptionsThroughEnvironmentVariable(getNodeOptions(null))
    }
    else {
      commandLineBuilder.addParametersAt(if (yarnPnpNode) 1 else 0, getNodeOptions(false))
      passNodeOptionsThroughEnvironmentVariable(getNodeOptions(true))
    }
    // The setup gets the final say on the command line, after all options are placed.
    interpreterRunSetup.configureCommandLine(this)

    val progressIndicator = TargetProgressIndicatorAdapter(progress)
    val environment: TargetEnvironment
    try {
      // prepareEnvironment receives the upload volumes and bindings added so far.
      // provideEnvironment then completes every deferred value the builder holds.
      environment = request.prepareEnvironment(progressIndicator)
      provideEnvironment(environment, progressIndicator)
    }
    catch (e: ProcessCanceledException) {
      // Cancellation is rethrown unchanged so it is not turned into an ExecutionException and
      // still aborts the caller.
      throw e
    }
    catch (e: Exception) {
      // Any other failure, including an unresolved deferred value from provideEnvironment,
      // surfaces as an ExecutionException carrying the cause's message.
      throw ExecutionException(JavaScriptBundle.message("node.execution.failed.to.prepare.target.environment.error", e.localizedMessage), e)
    }

    // The build comes last because deferred target values in parameters and environment variables
    // are only resolved by provideEnvironment.
    return Pair(commandLineBuilder.build(), environment)
  }

  /**
   * pnpm creates a structure of symlinks on disk.
   * For a main script located inside this structure, the node_modules directories found on the way from its real location
   * up to the `.pnpm` directory are prepended to the node path.
   */
  private fun configureNodePathForPnpm() {
    // Does nothing unless the project's package manager reference is pnpm.
    val projectNpmPackageRef = NpmManager.getInstance(project).packageRef
    if (!NpmUtil.isPnpmPackageRef(projectNpmPackageRef)) return
    val mainScriptPath: String? = try {
      // The first parameter is taken as the main script. A zero timeout means only an already
      // resolved String counts; a failure or a non-String value yields null.
      commandLineBuilder.parameters.firstOrNull()?.localValue?.blockingGet(0) as? String?
    }
    catch (e: Exception) {
      null
    }?.let { PathUtil.toSystemIndependentName(it) }
    // Proceeds only for scripts under node_modules but outside the .pnpm store and .bin. For
    // example, /p/node_modules/foo/cli.js continues, while /p/node_modules/.pnpm/foo/cli.js
    // returns.
    if (mainScriptPath == null || !mainScriptPath.contains("/node_modules/")
        || (mainScriptPath.contains("/node_modules/.pnpm/") || mainScriptPath.contains("/node_modules/.bin/"))) {
      return
    }
    val mainScriptVirtualFile = LocalFileSystem.getInstance().findFileByPath(mainScriptPath) ?: return
    val mainScriptRealFile = mainScriptVirtualFile.canonicalFile ?: return
    // When the canonical file equals the found file, the script is not reached through a symlink,
    // so no paths are added.
    if (mainScriptRealFile == mainScriptVirtualFile) return
    // The collected directories are prepended in the order found, nearest to the real script
    // first.
    NodePathManager.prependNodePaths(this, collectNodeModulesInPathForPnpm(mainScriptRealFile).map { it.path })
  }

  /**
   * Walks up from the file's directory and collects the node_modules child found at each level. It
   * returns them once a directory named .pnpm is reached, including that directory's own
   * node_modules if present. When the file system root is reached with no .pnpm ancestor, the
   * result is empty.
   */
  private fun collectNodeModulesInPathForPnpm(startFile: VirtualFile): List<VirtualFile> {
    val nodeModulesDirs = ArrayList<VirtualFile>()
    var dir = if (startFile.isDirectory) startFile else startFile.parent
    while (dir != null) {
      val nodeModulesDir = NodeModuleUtil.findChildNodeModulesDir(dir)
      if (nodeModulesDir != null) {
        nodeModulesDirs += nodeModulesDir
      }
      if (dir.name == ".pnpm") {
        return nodeModulesDirs
      }
      dir = dir.parent
    }
    return emptyList()
  }

  @Throws(ExecutionException::class)
  fun startProcessEx(): ProcessWithCmdLine {
    // prepareCommandLine both builds the command line and prepares the environment; it throws
    // ExecutionException on failure.
    val commandLineAndEnvironment = prepareCommandLine()
    val commandLine = commandLineAndEnvironment.first
    val environment = commandLineAndEnvironment.second
    logCommandDetails(commandLine, environment)
    // The process is created with the indicator captured at construction.
    val process = environment.createProcess(commandLine, progress)
    val processHandler = interpreterRunSetup.createProcessHandler(this, process, commandLine, environment)
    // Lets getTargetRun recover this run from the handler later.
    processHandler.putUserData(TARGET_RUN_KEY, this)
    return ProcessWithCmdLine(processHandler, commandLine, environment)
  }

  private fun logCommandDetails(commandLine: TargetedCommandLine, environment: TargetEnvironment) {
    // The message is built only when debug logging is on. A request without a target configuration
    // is logged as "local".
    if (LOG.isDebugEnabled) {
      val targetType = request.configuration?.getTargetType()
      val uploadVolumes = environment.uploadVolumes
      LOG.debug("[${targetType?.id ?: "local"}] running ${commandLine.getCommandPresentation(environment)}\n" +
                "${uploadVolumes.size} upload volumes: {${uploadVolumes.values.joinToString(transform = NodeTargetRunLogCommandDetailsClosure)}}")
    }
  }

  /**
   * When wrapping applies, the Yarn package is configured as the command with "node" as its
   * argument. The returned flag tells prepareCommandLine where node options go.
   */
  private fun configureYarnPnpNode(): Boolean {
    val shouldWrapWithYarnNodeCommand = shouldWrapWithYarnNodeCommand()
    if (shouldWrapWithYarnNodeCommand) {
      NpmNodePackage.configureNpmPackage(this, getRequiredYarnPkg(), "node")
    }
    return shouldWrapWithYarnNodeCommand
  }

  /**
   * Throws YarnPackageNotConfiguredException both when the project's manager is not Yarn-like and
   * when it has no package for this interpreter.
   */
  private fun getRequiredYarnPkg(): NodePackage {
    val manager = NpmManager.getInstance(project)
    return if (NpmUtil.isYarnAlikePackageRef(manager.packageRef))
      manager.getPackage(interpreter) ?: throw NpmManager.YarnPackageNotConfiguredException(project)
    else
      throw NpmManager.YarnPackageNotConfiguredException(project)
  }

  /**
   * Precedence: the deprecated flag off gives false, then an explicit enableWrappingWithYarnNode,
   * then no required packages and no pnp files gives false. Otherwise the answer is whether the
   * project uses a Yarn-like manager.
   */
  private fun shouldWrapWithYarnNodeCommand(): Boolean {
    if (!enableWrappingWithYarnPnpNode) {
      return false
    }

    if (enableWrappingWithYarnNode != null) {
      return enableWrappingWithYarnNode!!
    }

    if (myRequiredNodePackages.isEmpty() && YarnPnpManager.getInstance(project).pnpFiles.isEmpty()) {
      return false
    }

    val manager = NpmManager.getInstance(project)
    val yarn = NpmUtil.isYarnAlikePackageRef(manager.packageRef)
    // Only the first required package is asked, with the Yarn-like result passed in.
    myRequiredNodePackages.firstOrNull()?.requireYarnPackageManager(project, yarn, false)
    return yarn
  }

  /**
   * Other package kinds are ignored silently.
   */
  fun withRequiredNodePackage(requiredNodePackage: NodePackage) {
    when (requiredNodePackage) {
      is YarnPnpNodePackage -> myRequiredNodePackages.add(requiredNodePackage)
    }
  }

  private fun configureUserEnvironment() {
    interpreterRunSetup.configureEnvironment(commandLineBuilder, envData)
    // Color-forcing variables are added only without PTY options, since output then does not go to
    // a terminal.
    if (options.ptyOptions == null) {
      for ((key, value) in nonTtyColorEnvironmentVariables()) {
        // Existing values from envData or the setup are never overwritten.
        if (commandLineBuilder.getEnvironmentVariable(key) == null) {
          commandLineBuilder.addEnvironmentVariable(key, value)
        }
      }
    }
  }

  fun path(localPath: String): TargetValue<String> {
    return requestUploadIntoTarget(localPath)
  }

  fun path(localPath: Path): TargetValue<String> {
    return requestUploadIntoTarget(localPath.toString())
  }

  /**
   * On a non-local target, the project content root holding the path is also requested for upload,
   * so files beside the script are available there. A missing root is only logged, and the path
   * itself is always requested.
   */
  fun requestUploadProjectRootAndGetPath(localPath: String): TargetValue<String> {
    if (request !is LocalTargetEnvironmentRequest) {
      val projectRoot = findProjectRoot(localPath)?.let { path(it.path) }
      if (projectRoot == null) {
        LOG.warn("Cannot find project root by $localPath")
      }
    }
    return path(localPath)
  }

  private fun findProjectRoot(path: String): VirtualFile? {
    return LocalFileSystem.getInstance().findFileByPath(path)?.let {
      // ProjectFileIndex is queried under a read action. Null results when the file is not in the
      // local file system or lies outside any content root.
      runReadAction { ProjectFileIndex.getInstance(project).getContentRootForFile(it, false) }
    }
  }

  /**
   * A directory is its own root; a file's root is its parent, or "." when it has none. For
   * example, /p/src/a.js has root /p/src. A path the setup's mapper can replace becomes a fixed
   * remote path with no upload. Otherwise an existing upload root covering the copied location is
   * reused, or a new one is created. The returned value is resolved once the environment is ready.
   */
  private fun requestUploadIntoTarget(uploadPathString: String): TargetValue<String> {
    val uploadPath = Paths.get(FileUtil.toSystemDependentName(uploadPathString))
    val isDir = Files.isDirectory(uploadPath)
    val localRootPath = if (isDir) uploadPath else uploadPath.parent ?: Paths.get(".")

    interpreterRunSetup.pathMapper?.let { pathMapper ->
      if (pathMapper.canReplaceLocal(uploadPath.toString())) {
        return TargetValue.fixed(pathMapper.convertToRemote(uploadPath.toString()))
      }
    }

    val pathToSearchUploadRoot = convertLocalPathToCopied(localRootPath)
    // A newly created root is registered on the request right away, with "." as the path from the
    // root to the local directory.
    val (uploadRoot, pathToRoot) = getUploadRootForLocalPath(request, pathToSearchUploadRoot)
                                   ?: (createUploadRoot(localRootPath).apply { request.uploadVolumes.add(this) } to ".")

    // Starts with the original local string; the callback below supplies the target value.
    val resolvedDeferredPath = DeferredTargetValue(uploadPathString)
    val onEnvironmentPrepared = NodeTargetRunRequestUploadIntoTargetClosure3(resolvedDeferredPath, uploadRoot, isDir, pathToRoot, uploadPath, this)
    // Added to the waiting list so provideEnvironment blocks until this value is resolved.
    dependingOnEnvironmentPromise.add(environmentPromise.then { onEnvironmentPrepared(it) })
    return resolvedDeferredPath
  }

  /**
   * Uses the target platform's separator, not the local one. For example, "a" and "b" give "a\b"
   * for a Windows target.
   */
  internal fun joinPath(vararg segments: String): String =
    segments.joinTo(StringBuilder(), separator = request.targetPlatform.platform.fileSeparator.toString()).toString()

  /**
   * The target side is a temporary directory chosen by the environment; the local side may be a
   * copy.
   */
  private fun createUploadRoot(localRootPath: Path) =
    TargetEnvironment.UploadRoot(copyIfNeeded(localRootPath), TargetEnvironment.TargetPath.Temporary())

  /**
   * The temp directory name flattens the path. For example, "/Applications/My App" gives a prefix
   * of "Applications-My-App". The copy is recorded for path translation and deleted when the
   * process terminates.
   */
  private fun copyIfNeeded(originalDir: Path): Path {
    if (shouldCopyToTmp(originalDir)) {
      val tmpDirName = "${originalDir.toString().trimStart('/').replace('/', '-').replace('\\', '-').replace(' ', '-')}"
      val tmpDir = FileUtil.createTempDirectory(tmpDirName, null)
      FileUtil.copyDirContent(originalDir.toFile(), tmpDir)
      copiedUploadVolumes[originalDir] = tmpDir.toPath()
      commandLineBuilder.addFileToDeleteOnTermination(tmpDir)
      return tmpDir.toPath()
    }
    return originalDir
  }

  /**
   * True only on macOS when the registry key is off, the path lies under /Applications/ and the
   * target type id is docker or docker-compose. A null id yields false.
   */
  private fun shouldCopyToTmp(path: Path): Boolean =
    SystemInfo.isMac
    && !Registry.`is`("nodejs.docker.mac.Applications.is.shared", false)
    && path.toString().startsWith("/Applications/")
    && request.configuration?.getTargetType()?.id.let { it == "docker" || it == "docker-compose" }

  /**
   * The binding joins the request now. The returned promise is completed by the callback once the
   * environment is prepared, and stays pending if it never is.
   */
  fun localPortBinding(localPort: Int): Promise<ResolvedPortBinding?> {
    val localPortBinding = TargetEnvironment.LocalPortBinding(localPort, null)
    request.localPortBindings.add(localPortBinding)
    val result = AsyncPromise<ResolvedPortBinding>()
    val onEnvironmentPrepared = NodeTargetRunLocalPortBindingClosure(localPortBinding, result)
    dependingOnEnvironmentPromise.add(environmentPromise.then { onEnvironmentPrepared(it) })
    return result
  }

  /**
   * Until the environment is ready, the value's local side is the requested target port; the
   * callback fills in the resolution.
   */
  fun targetPortBinding(targetPort: Int): TargetValue<Int?> {
    val binding = TargetEnvironment.TargetPortBinding(null, targetPort)
    request.targetPortBindings.add(binding)
    val result = DeferredLocalTargetValue<Int?>(targetPort)
    val onEnvironmentPrepared = NodeTargetRunTargetPortBindingClosure(binding, result)
    dependingOnEnvironmentPromise.add(environmentPromise.then { onEnvironmentPrepared(it) })
    return result
  }

  /**
   * Asserts that non-local environments with pending uploads are not prepared on the event
   * dispatch thread, except in unit tests.
   */
  private fun provideEnvironment(environment: TargetEnvironment, targetProgressIndicator: TargetProgressIndicator) {
    val application = ApplicationManager.getApplication()
    LOG.assertTrue(environment is LocalTargetEnvironment || uploads.isEmpty()
                   || !application.isDispatchThread
                   || application.isUnitTestMode, "Preparation of environment shouldn't be performed on EDT."
    )
    // Resolving first runs every queued callback against this environment before uploads start.
    environmentPromise.setResult(Pair(environment, targetProgressIndicator))
    // After sorting, uploads are grouped by volume keeping their order. Only the first relative
    // path of each volume is passed to upload.
    uploads
      .sortedWith(NodeTargetRunProvideEnvironmentInlinedSortedByClosure<Upload>())
      .groupBy({ it.volume }, { it.relativePath })
      .forEach { (volume, relativePaths) ->
        volume.upload(relativePaths.first(), targetProgressIndicator)
      }
    // A zero timeout means each dependent value must already be settled. An unsettled or failed
    // one throws, and prepareCommandLine reports it as an ExecutionException.
    dependingOnEnvironmentPromise.forEach { it.blockingGet(0) }
  }

  fun createProcessHandlerByDefault(process: Process, commandLine: TargetedCommandLine, environment: TargetEnvironment): KillableProcessHandler {
    // PTY processes get a terminal handler; all others get a colored killable handler. Both apply
    // the debugger's message filter, or identity without a debugger.
    return if (process is PtyProcess) {
      createTerminalProcessHandler(process, commandLine, environment)
    } else {
      createKillableColoredProcessHandler(process, commandLine, environment)
    }
  }

  private fun createTerminalProcessHandler(process: PtyProcess,
                                           commandLine: TargetedCommandLine,
                                           environment: TargetEnvironment): KillableProcessHandler {
    val messagesFilter = debugConfigurator?.createMessagesFilter() ?: UnaryOperator.identity()
    return NodeTargetRunCreateTerminalProcessHandlerClosure(process, messagesFilter, this, commandLine.getCommandPresentation(environment), commandLine.charset,
                                     commandLineBuilder.filesToDeleteOnTermination)
  }

  private fun createKillableColoredProcessHandler(process: Process,
                                                  commandLine: TargetedCommandLine,
                                                  environment: TargetEnvironment): KillableColoredProcessHandler {
    val messageFilter = debugConfigurator?.createMessagesFilter() ?: UnaryOperator.identity()
    return NodeTargetRunCreateKillableColoredProcessHandlerClosure(process, messageFilter, this, commandLine.getCommandPresentation(environment),
                                     commandLine.charset, commandLineBuilder.filesToDeleteOnTermination)
  }

  internal fun blockingReaderOptions(): BaseOutputReader.Options = NodeTargetRunBlockingReaderOptionsClosure()

  /**
   * Local interpreters and relative paths are returned unchanged, and mapped paths become fixed
   * remote paths. Otherwise the path, redirected into any temporary copy, must lie under an upload
   * root already on the request, or IllegalStateException is thrown. The result resolves once the
   * environment is ready but is not awaited by provideEnvironment.
   */
  fun convertLocalPathToTarget(localPath: String): Promise<String> {
    if (interpreter is NodeJsLocalInterpreter) {
      return TargetValue.fixed(localPath).targetValue
    }
    // Held in an AtomicReference so the callback sees the copied path set below.
    val nioLocalPath = AtomicReference<Path?>(Path.of(FileUtil.toSystemDependentName(localPath)))
    if (!nioLocalPath.get()!!.isAbsolute) {
      return TargetValue.fixed(localPath).targetValue
    }

    interpreterRunSetup.pathMapper?.let { pathMapper ->
      if (pathMapper.canReplaceLocal(nioLocalPath.get().toString())) {
        return TargetValue.fixed(pathMapper.convertToRemote(nioLocalPath.get().toString())).targetValue
      }
    }

    nioLocalPath.set(convertLocalPathToCopied(nioLocalPath.get()!!))
    val copiedPath = nioLocalPath.get()!!

    val isDir = Files.isDirectory(copiedPath)
    val localRootPath = if (isDir) copiedPath else copiedPath.parent ?: Paths.get(".")
    val (uploadRoot, pathToRoot) = getUploadRootForLocalPath(request, localRootPath)
                                   ?: throw IllegalStateException("No upload root registered for $localRootPath")

    val resolvedDeferredPath = DeferredTargetValue(localPath)
    val onEnvironmentPrepared = NodeTargetRunConvertLocalPathToTargetClosure2(uploadRoot, isDir, pathToRoot, nioLocalPath, resolvedDeferredPath, this)
    environmentPromise.then { onEnvironmentPrepared(it) }
    return resolvedDeferredPath.targetValue
  }

  /**
   * Uses the entry whose original directory is the longest prefix. For example, with
   * /Applications/A copied to /tmp/X, /Applications/A/lib/x.js becomes /tmp/X/lib/x.js.
   */
  private fun convertLocalPathToCopied(localPath: Path): Path {
    val uploadVolume = findCopiedVolumeEntry(localPath, NodeTargetRunConvertLocalPathToCopiedClosestCopiedVolumeClosure) ?: return localPath
    return uploadVolume.value.resolve(localPath.relativeTo(uploadVolume.key))
  }

  /**
   * Reverse of convertLocalPathToCopied: a path inside a temporary copy is mapped back to the
   * original directory.
   */
  private fun convertCopiedToLocal(copiedPath: String): String {
    val uploadVolume = findCopiedVolumeEntry(Path.of(copiedPath), NodeTargetRunConvertCopiedToLocalClosestCopiedVolumeClosure) ?: return copiedPath
    return uploadVolume.key.resolve(Path.of(copiedPath).relativeTo(uploadVolume.value)).toString()
  }

  /**
   * Compares path components with startsWith on the side chosen by the selector. The longest
   * matching prefix by string length wins; null means no copied volume contains the path.
   */
  private fun findCopiedVolumeEntry(path: Path, pathSelector: (Map.Entry<Path, Path>) -> Path): Map.Entry<Path, Path>? {
    var closestCopiedUploadVolume: Map.Entry<Path, Path>? = null
    for (copiedUploadVolume in copiedUploadVolumes) {
      val pathToCompare = pathSelector(copiedUploadVolume)
      if (path.startsWith(pathToCompare)) {
        if (closestCopiedUploadVolume == null || pathSelector(closestCopiedUploadVolume).toString().length < pathToCompare.toString().length) {
          closestCopiedUploadVolume = copiedUploadVolume
        }
      }
    }
    return closestCopiedUploadVolume
  }

  /**
   * Local interpreters, relative Unix target paths and mapped paths resolve immediately. Otherwise
   * the first upload volume whose target root prefixes the path is used once the environment is
   * ready. For example, root /tmp/u1 with local root /p turns /tmp/u1/src/a.js into /p/src/a.js,
   * then back from any temporary copy. If no volume matches, the promise fails.
   */
  fun convertTargetPathToLocal(targetPath: String): Promise<String> {
    if (interpreter is NodeJsLocalInterpreter) {
      return TargetValue.fixed(targetPath).targetValue
    }
    val targetPlatform = request.targetPlatform
    if (targetPlatform.platform == Platform.UNIX && !targetPath.startsWith("/")) {
      return TargetValue.fixed(targetPath).targetValue
    }

    interpreterRunSetup.pathMapper?.let { pathMapper ->
      if (pathMapper.canReplaceRemote(targetPath)) {
        return TargetValue.fixed(pathMapper.convertToLocal(targetPath)).targetValue
      }
    }

    val result = AsyncPromise<String>()
    environmentPromise.then { (environment, _) ->
      for (volume in request.uploadVolumes) {
        val volumeDescription = environment.uploadVolumes.getValue(volume)
        if (!targetPath.startsWith(volumeDescription.targetRoot)) continue
        val relativePath = FileUtil.toSystemDependentName(targetPath.substring(volumeDescription.targetRoot.length))
        val path = joinPaths(volume.localRootPath.toString(), relativePath.trimStart(File.separatorChar), TargetPlatform.CURRENT.platform)
        result.setResult(convertCopiedToLocal(path))
        return@then
      }
      result.setError(Throwable("Cannot find upload root for target path: $targetPath"))
    }
    return result
  }

  @Throws(IllegalArgumentException::class)
  fun convertTargetPathToLocalPath(targetPath: String): String {
    try {
      return convertTargetPathToLocal(targetPath).blockingGet(0)!!
    }
    catch (e: TimeoutException) {
      throw IllegalArgumentException("(Unexpected timeout) Cannot covert target path '" + targetPath + "' to local", e)
    }
    catch (e: java.util.concurrent.ExecutionException) {
      throw IllegalArgumentException("Cannot covert target path '" + targetPath + "' to local", e)
    }
  }

  @Throws(IllegalArgumentException::class)
  fun convertLocalPathToTargetPath(localPath: String): String {
    try {
      return convertLocalPathToTarget(localPath).blockingGet(0)!!
    }
    catch (e: TimeoutException) {
      throw IllegalArgumentException("(Unexpected timeout) Cannot covert local path '" + localPath + "' to target", e)
    }
    catch (e: java.util.concurrent.ExecutionException) {
      throw IllegalArgumentException("Cannot covert local path '" + localPath + "' to target", e)
    }
  }

  /**
   * Joins two paths depending on the platform
   */
  private fun joinPaths(basePath: String, relativePath: String, platform: Platform): String {
    val separator = platform.fileSeparator
    return FileUtil.toSystemDependentName(
      "${basePath.removeSuffix(separator.toString())}$separator${relativePath}",
      separator
    )
  }

  fun addNodeOptionsWithExpandedMacros(passThroughEnvironmentVariableOnly: Boolean,
                                       nodeOptions: String) {
    // Macros are expanded and the string is split like program parameters, so quoted options stay
    // whole.
    addNodeOptions(
      passThroughEnvironmentVariableOnly,
      ProgramParametersConfigurator.expandMacrosAndParseParameters(nodeOptions.trim())
        .map { TargetValue.fixed(it) })
  }

  fun addNodeOptions(passThroughEnvironmentVariableOnly: Boolean,
                     vararg nodeOptionsToAdd: TargetValue<String>) {
    addNodeOptions(passThroughEnvironmentVariableOnly, nodeOptionsToAdd.toList())
  }

  private fun addNodeOptions(passThroughEnvironmentVariableOnly: Boolean,
                             nodeOptionsToAdd: List<TargetValue<String>>) {
    // Appended in call order, which is the order they later appear on the command line or in
    // NODE_OPTIONS.
    nodeOptions.addAll(nodeOptionsToAdd.map { NodeOptionValue(it, passThroughEnvironmentVariableOnly) })
  }

  private fun getNodeOptions(passThroughEnvironmentVariableOnly: Boolean?): List<TargetValue<String>> {
    // Selection by the flag is done by NodeTargetRunGetNodeOptionsClosure. prepareCommandLine
    // passes null, false or true to pick the options for each destination.
    return nodeOptions.asSequence()
      .filter(NodeTargetRunGetNodeOptionsClosure(passThroughEnvironmentVariableOnly))
      .map(NodeTargetRunGetNodeOptionsClosure2)
      .toList()
  }

  internal fun getNodeOptions(): List<TargetValue<String>> {
    return getNodeOptions(false)
  }

  internal fun setNodeOptions(nodeOptionsToSet: List<TargetValue<String>>) {
    // Entries chosen by NodeTargetRunSetNodeOptionsClosure are removed, then the new options are
    // appended with the environment-only flag off.
    nodeOptions.removeIf {
      NodeTargetRunSetNodeOptionsClosure(it)
    }
    addNodeOptions(false, nodeOptionsToSet)
  }

  private fun passNodeOptionsThroughEnvironmentVariable(nodeOptions: List<TargetValue<String>>) {
    // An empty list leaves NODE_OPTIONS untouched. Otherwise the new options are appended after
    // any existing value, which is taken as empty when unset.
    if (nodeOptions.isNotEmpty()) {
      val prevNodeOptionsEnvValue = commandLineBuilder.getEnvironmentVariable(NODE_OPTIONS) ?: TargetValue.empty()
      commandLineBuilder.addEnvironmentVariable(NODE_OPTIONS,
                                                TargetValue.composite(listOf(prevNodeOptionsEnvValue) + nodeOptions)
                                                { NodeTargetRunPassNodeOptionsThroughEnvironmentVariableClosure(it) })

    }
  }

  fun isExePathDefined(): Boolean {
    // if the exe path cannot be resolved now, NODE_OPTIONS env var is configured to be on the safe side
    val promise = commandLineBuilder.exePath.localValue
    // Returns false only when the exe path has already resolved to null. An unresolved or failing
    // value counts as defined.
    if (promise.state == Promise.State.SUCCEEDED) {
      try {
        return promise.blockingGet(0) != null
      }
      catch (e: Exception) {
      }
    }
    return true
  }

  @Deprecated("Set NodeTargetRun.envData directly", ReplaceWith("targetRun.envData = myEnvData"))
  fun configureEnvironment(envData: EnvironmentVariablesData) {
    this.envData = envData
  }

  @Deprecated(message = "Use NodeTargetRunOptions instead", replaceWith = ReplaceWith("NodeTargetRunOptions"))
  @ApiStatus.ScheduledForRemoval
  class Options(val ptyOptions: LocalPtyOptions?,
                val nodeOptions: List<String>,
                val configureNodeOptionsCliImmediately: Boolean,
                val processReaderOptions: BaseOutputReader.Options?,
                val runConfiguration: RunConfigurationBase<*>?)


  /**
   * Pairs a node option with whether it may only be passed through NODE_OPTIONS.
   */
  internal class NodeOptionValue(
    val value: TargetValue<String>,
    val passThroughEnvironmentVariableOnly: Boolean
  ) {
    override fun toString(): String =
      "$value, ${if (passThroughEnvironmentVariableOnly) "passThroughEnvironmentVariableOnly" else ""}"
  }

  /**
   * One pending upload of a relative path inside a volume, consumed by provideEnvironment.
   */
  internal class Upload(val volume: TargetEnvironment.UploadableVolume, val relativePath: String)

  companion object {
    private const val NODE_OPTIONS = "NODE_OPTIONS"
    @JvmStatic
    fun shouldEnableRemoteDevelopmentUsingTargetsApi(): Boolean {
      return Registry.`is`("nodejs.remote.development.using.targets.api")
    }

    internal val LOG: Logger = logger<NodeTargetRun>()

    /**
     * Variables that make common Node tools emit colored output without a terminal; applied only
     * when the key is not already set.
     */
    private fun nonTtyColorEnvironmentVariables(): Map<String, String> {
      return mapOf("DEBUG_COLORS" to "true",
                   "COLORTERM" to "true",
                   "FORCE_COLOR" to "true",
                   "npm_config_color" to "always",
                   "MOCHA_COLORS" to "1")
    }

    private val TARGET_RUN_KEY = Key.create<NodeTargetRun>(NodeTargetRun::class.java.simpleName)

    @JvmStatic
    fun getTargetRun(processHandler: ProcessHandler): NodeTargetRun {
      // Throws NullPointerException for handlers not created through startProcessEx.
      return processHandler.getUserData(TARGET_RUN_KEY)!!
    }

    fun formatNodeOptions(prevNodeOptionsEnvValue: String?,
                          nodeOptions: List<String>): String {
      // An empty option list throws IllegalStateException.
      check(nodeOptions.isNotEmpty())
      // Each option is transformed and joined with spaces. A non-empty previous value is kept in
      // front, so previous "A" with transformed "B" and "C" gives "A B C".
      val nodeOptionsStr = nodeOptions.joinToString(" ", transform = NodeTargetRunCompanionFormatNodeOptionsNodeOptionsStrClosure)
      return if (prevNodeOptionsEnvValue.isNullOrEmpty()) nodeOptionsStr else
        "$prevNodeOptionsEnvValue $nodeOptionsStr"
    }

    /**
     * Succeeds only for promises already in the SUCCEEDED state. Any other state, or a failure
     * while reading the value, throws IllegalStateException; a null value fails the non-null
     * assertion.
     */
    internal fun <T : Any?> getConstantTargetValue(value: TargetValue<T>): T {
      val promise = value.targetValue
      if (promise.state == Promise.State.SUCCEEDED) {
        try {
          return promise.blockingGet(0)!!
        }
        catch (e: Exception) {
          throw IllegalStateException(e)
        }
      }
      else throw IllegalStateException("Unexpected promise state is ${promise.state}")
    }

    internal fun <T : Any?> getConstantTargetValue(value: TargetValue<T>, defaultValue: T): T {
      // Any failure to read a constant value, including a pending promise, yields the default
      // instead.
      try {
        return getConstantTargetValue(value)
      }
      catch (e: Exception) {
        return defaultValue
      }
    }

    @Deprecated("Use NodeTargetRunOptions instead",
                ReplaceWith("targetRunOptions(shouldUsePtyForTestRunners(), runConfiguration) {  /* TODO targetRun.addNodeOptions(nodeOptions) */}",
                            "com.intellij.javascript.nodejs.execution.NodeTargetRunOptions.Companion.shouldUsePtyForTestRunners"))
    @JvmStatic
    @ApiStatus.ScheduledForRemoval
    fun createOptionsForTestConsole(nodeOptions: List<String>,
                                    configureNodeOptionsCliImmediately: Boolean,
                                    runConfiguration: RunConfigurationBase<*>): Options {
      return with(NodeTargetRunOptions) {
        // Builds new-style options for test runners, with PTY use decided by
        // shouldUsePtyForTestRunners, then converts them back to the old form with the given node
        // options.
        targetRunOptions(NodeTargetRunOptions.shouldUsePtyForTestRunners(), runConfiguration).toOldOptions(nodeOptions)
      }

    }

    /**
     * @param usePtyWithTerminalConsole whether to use a pseudo terminal (PTY); [ThreeState.UNSURE] leaves it undecided
     */
    @Deprecated("Use NodeTargetRunOptions instead",
                ReplaceWith("targetRunOptions(if (usePtyWithTerminalConsole == ThreeState.UNSURE) null else usePtyWithTerminalConsole.toBoolean()) { it.processReaderOptions = processReaderOptions\n it.runConfiguration = runConfiguration\n /* TODO targetRun.addNodeOptions(nodeOptions) */}"))
    @JvmOverloads
    @JvmStatic
    @ApiStatus.ScheduledForRemoval
    fun createOptions(usePtyWithTerminalConsole: ThreeState,
                      nodeOptions: List<String>,
                      configureNodeOptionsCliImmediately: Boolean = true,
                      processReaderOptions: BaseOutputReader.Options? = null,
                      runConfiguration: RunConfigurationBase<*>? = null): Options {
      return with(NodeTargetRunOptions) {
        // UNSURE is mapped to null, leaving the PTY choice open; YES and NO become true and false.
        targetRunOptions(if (usePtyWithTerminalConsole == ThreeState.UNSURE) null
                         else usePtyWithTerminalConsole.toBoolean(),
                         customizer = NodeTargetRunCompanionCreateOptionsClosure(processReaderOptions, runConfiguration)).toOldOptions(nodeOptions)
      }
    }
  }
}
