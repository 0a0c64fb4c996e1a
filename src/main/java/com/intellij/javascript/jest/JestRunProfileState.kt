/*
 * Builds and starts a Jest test process for a run configuration and connects its output to the
 * test-runner console. startProcess resolves the Node interpreter, creates a NodeTargetRun and
 * lets configureCommandLine add, in a fixed order, the working directory, node options, the Jest
 * entry point, setup and user options, debug and snapshot flags, the reporter, a test name pattern
 * and test paths. Most arguments that users should see are also recorded in a
 * ConsoleCommandLineFolder, so the console can show a shortened command line.
 * createExecutionResult then builds the console, attaches it to the process, folds the command
 * line with that same folder, and adds rerun-failed and watch-toggle actions. Two cached version
 * lookups are dropped at the start of each configuration, so each launch computes the Jest version
 * again.
 */
package com.intellij.javascript.jest

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.target.TargetedCommandLineBuilder
import com.intellij.execution.target.value.TargetValue
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.execution.ui.ConsoleView
import com.intellij.javascript.HelperFilesLocator
import com.intellij.javascript.debugger.CommandLineDebugConfigurator
import com.intellij.javascript.nodejs.NodeCommandLineUtil
import com.intellij.javascript.nodejs.NodeConsoleAdditionalFilter
import com.intellij.javascript.nodejs.NodeModuleDirectorySearchProcessor
import com.intellij.javascript.nodejs.NodeModuleSearchUtil
import com.intellij.javascript.nodejs.NodeStackTraceFilter
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptions
import com.intellij.javascript.nodejs.execution.targetRunOptions
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpNodePackage
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.testing.runConfiguration.AbstractJSTestRunProfileState
import com.intellij.javascript.testing.runConfiguration.JSTestLocation
import com.intellij.javascript.testing.runScope.JsTestRunScope
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind
import com.intellij.javascript.testing.watch.JsTestWatchToggleAction
import com.intellij.lang.javascript.ConsoleCommandLineFolder
import com.intellij.lang.javascript.JSStringUtil
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ClearableLazyValue
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.PathUtil
import com.intellij.util.execution.ParametersListUtil
import com.intellij.util.text.SemVer
import java.awt.event.KeyEvent
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Holds the state of one launch. A non-empty failedTests list marks a rerun of failed tests, which
 * sets the scope type to "selected_tests" and turns off directory matching for test paths.
 */
class JestRunProfileState(private val runConfiguration: JestRunConfiguration, private val environment: ExecutionEnvironment, private val jestPackage: NodePackage, failedTests: List<JSTestLocation>) : AbstractJSTestRunProfileState(failedTests) {
  val runSettings: JestRunSettings = runConfiguration.runSettings
  private val project: Project = runConfiguration.project
  /**
   * The version is wrapped in a Ref so that a null result is cached as well. ClearableLazyValue
   * computes on first access and again after drop().
   */
  private val jestVersionLazyValue: ClearableLazyValue<Ref<SemVer?>> = ClearableLazyValue.create { Ref.create(calcJestVersion()) }
  /**
   * The same kind of cache, for a jest module found inside a react-scripts family package. It is
   * read only when getJestVersion is called with searchInDependencies set to true.
   */
  private val jestVersionFromDependenciesLazyValue: ClearableLazyValue<Ref<SemVer?>> = ClearableLazyValue.create { Ref.create(calcJestVersionFromDependencies()) }
  /**
   * Collects placeholder texts in the order configureCommandLine adds them. foldCommandLine reads
   * it later, so the command line must be configured before the console folds it.
   */
  private val folder = ConsoleCommandLineFolder()

  @Throws(ExecutionException::class)
  override fun startProcess(configurator: CommandLineDebugConfigurator?): ProcessHandler {
    val interpreter = runSettings.interpreterRef.resolveNotNull(project)
    // A non-null configurator means a debug launch, which configureCommandLine turns into extra
    // flags.
    val targetRun = NodeTargetRun(
      interpreter, project, configurator, targetRunOptions(NodeTargetRunOptions.shouldUsePtyForTestRunners(), runConfiguration)
    )
    configureCommandLine(targetRun, configurator != null)
    return targetRun.startProcess()
  }

  override fun createExecutionResult(processHandler: ProcessHandler): ExecutionResult {
    // The terminal-console decision depends on the process handler, and the same check decides
    // below whether key forwarding is installed.
    val consoleProperties = runConfiguration.createTestConsoleProperties(environment.executor, NodeCommandLineUtil
      .shouldUseTerminalConsole(processHandler), NodeTargetRun.getTargetRun(
      processHandler
    ))
    val consoleView = createSmtRunnerConsoleView(File(runSettings.workingDirSystemDependentPath), consoleProperties)
    ProcessTerminatedListener.attach(processHandler)
    JestUtil.emitNewLineToFlushTrailingOutput(processHandler)
    // Keys are forwarded only when the process output is not shown in a terminal console.
    if (!NodeCommandLineUtil.shouldUseTerminalConsole(processHandler)) {
      sendInput(processHandler, consoleView)
    }
    consoleView.attachToProcess(processHandler)
    foldCommandLine(consoleView, processHandler)
    val result = DefaultExecutionResult(consoleView, processHandler)
    // Rerun-failed is built from the same console properties that created the console view.
    result.setRestartActions(consoleProperties.createRerunFailedTestsAction(consoleView))
    result.setActions(JsTestWatchToggleAction())
    return result
  }

  @Throws(ExecutionException::class)
  private fun configureCommandLine(targetRun: NodeTargetRun, debugMode: Boolean) {
    // Clearing both caches makes this launch read the version of the package as it is currently
    // installed.
    jestVersionLazyValue.drop()
    jestVersionFromDependenciesLazyValue.drop()
    val commandLine: TargetedCommandLineBuilder = targetRun.commandLineBuilder
    val workingDir = runSettings.workingDirSystemDependentPath
    // Only an empty path is rejected here. The config path further down is checked with isBlank
    // instead.
    if (workingDir.isEmpty()) {
      throw ExecutionException(JavaScriptBundle.message("dialog.message.unspecified", "working directory"))
    }
    // The local working directory is uploaded to the target, and the path on the target is used in
    // its place.
    commandLine.setWorkingDirectory(targetRun.requestUploadProjectRootAndGetPath(workingDir))
    val helpersDir = HelperFilesLocator.resolvePathOrThrowExecutionExecution(".")
    targetRun.path(helpersDir)
    // The stdin-fix script is preloaded with --require only when no PTY is in use.
    if (targetRun.options.ptyOptions == null) {
      targetRun.addNodeOptions(false, TargetValue.fixed("--require"), targetRun.path(helpersDir.resolve(STDIN_FIX)))
    }
    targetRun.addNodeOptionsWithExpandedMacros(false, runSettings.nodeOptions)
    // Yarn PnP packages are started through yarn. Other packages run the Jest main JS file
    // directly.
    if (jestPackage is YarnPnpNodePackage) {
      jestPackage.addYarnRunToCommandLine(targetRun, null, true)
    } else {
      val binFile = JestUtil.getJestMainJsFile(jestPackage)
      commandLine.addParameter(targetRun.path(binFile.absolutePath))
    }
    // Setup options from JestPackageProvider come right after the entry point, before the config
    // and user options.
    val testRunnerSetupCliParameters = testRunnerSetupCliOptions()
    val packageName = jestPackage.name
    // The folded command shows "ng" for @angular/cli and the package name for any other package.
    folder.addPlaceholderText(if (isAngularCliPkg()) "ng" else packageName)
    commandLine.addParameters(testRunnerSetupCliParameters)
    folder.addPlaceholderTexts(testRunnerSetupCliParameters)
    configureEnvironment(targetRun)
    if (!runSettings.configFileSystemDependentPath.isBlank()) {
      commandLine.addParameter("--config")
      commandLine.addParameter(targetRun.path(runSettings.configFileSystemDependentPath))
      folder.addPlaceholderTexts("--config=" + PathUtil.getFileName(runSettings.configFileSystemDependentPath))
    }
    if (runSettings.jestOptions.isNotEmpty()) {
      // User options are split like a shell command line, so a quoted argument that contains
      // spaces stays a single parameter.
      val params = ParametersListUtil.parse(runSettings.jestOptions)
      commandLine.addParameters(params)
      folder.addPlaceholderTexts(params)
    }

    if (debugMode) {
      // In debug mode all tests run in one process.
      commandLine.addParameter(convertCamelCaseToKebabIfNeeded("--runInBand"))
      folder.addPlaceholderText("--runInBand")
      if (!isAngularCliPkg()) {
        // Raise the test timeout while debugging
        val version = getJestVersion(false)
        if (version == null || version.isGreaterOrEqualThan(24, 0, 0)) {
          commandLine.addParameter("--testTimeout=" + TimeUnit.HOURS.toMillis(2))
        }
      }
    }
    // Updating snapshots is one-shot: the flag on the configuration is cleared after use, so the
    // next run does not update snapshots unless the flag is set again.
    if (runConfiguration.isOptionUpdateSnapshot) {
      commandLine.addParameter(convertCamelCaseToKebabIfNeeded("--updateSnapshot"))
      folder.addPlaceholderText("--updateSnapshot")
      runConfiguration.clearOptionUpdateSnapshot()
    }
    // These flags are not added to the folder, so they stay hidden in the folded command line.
    commandLine.addParameter("--colors")
    commandLine.addParameter("--reporters")
    commandLine.addParameter(targetRun.path(HelperFilesLocator.resolvePathForExecution("jest-intellij/lib/jest-intellij-reporter.js")))
    commandLine.addParameter("--verbose")
    JestCoverageConfigurator.configure(environment, targetRun)
    val scope = runSettings.scope
    // The value is the lower-case name of the scope kind, e.g. DIRECTORY becomes "directory", or
    // "selected_tests" when failed tests are rerun.
    commandLine.addEnvironmentVariable(RUN_SCOPE_TYPE, TargetValue.fixed(getScopeType(scope.kind)))
    val testNamePattern = getTestNamePattern(project, scope)
    if (testNamePattern != null) {
      commandLine.addParameter(convertCamelCaseToKebabIfNeeded("--testNamePattern") + "=" + testNamePattern)
      val namePatternForFolding = getTestNamePatternForFolding(scope)
      folder.addPlaceholderTexts(namePatternForFolding)
    }
    // The paths are resolved through targetRun, so Jest gets paths that are valid on the target.
    addTestFilePaths(commandLine, scope, getTestFilePaths(scope, targetRun))
  }

  private fun getScopeType(kind: JsTestRunScopeKind): String {
    return if (failedTests.isNotEmpty()) "selected_tests" else kind.name.lowercase(Locale.ROOT)
  }

  private fun addTestFilePaths(commandLine: TargetedCommandLineBuilder, scope: JsTestRunScope, testFilePaths: List<TargetValue<String>>) {
    // When there are no paths, no path flag is added and Jest selects tests by its own
    // configuration.
    if (testFilePaths.isEmpty()) {
      return
    }
    // Directory matching applies only to a directory scope when failed tests are not being rerun.
    val directory = failedTests.isEmpty() // skip if filtered by failed tests
                    && scope.kind == JsTestRunScopeKind.DIRECTORY
    addTestFilePaths(commandLine, testFilePaths, directory)
    val foldingPlaceholderForTestPaths = getFoldingPlaceholderForTestPaths(testFilePaths, scope.kind)
    folder.addPlaceholderText(foldingPlaceholderForTestPaths)
  }

  private fun addTestFilePaths(commandLine: TargetedCommandLineBuilder, testFilePaths: List<TargetValue<String>>, directory: Boolean) {
    // --runTestsByPath takes exact file paths and is used when it is supported and the paths are
    // not directories. Otherwise the paths are joined into a single --testPathPattern regex.
    if (isRunTestsByPathSupported() && !directory) {
      commandLine.addParameter(convertCamelCaseToKebabIfNeeded("--runTestsByPath"))
      addParameters(commandLine, testFilePaths)
    } else {
      // The composite waits until every target path is resolved, then builds one argument from all
      // of them.
      val composite = TargetValue.composite(testFilePaths) { paths: Collection<String> ->
        convertCamelCaseToKebabIfNeeded("--testPathPattern") + "=" + getTestFilePathPattern(paths.toList(),
                                                                                            directory)
      }
      commandLine.addParameter(composite)
    }
  }

  private fun addParameters(commandLine: TargetedCommandLineBuilder, paths: List<TargetValue<String>>) {
    for (path in paths) {
      commandLine.addParameter(path)
    }
  }

  private fun isAngularCliPkg() = jestPackage.name == "@angular/cli"

  private fun convertCamelCaseToKebabIfNeeded(jestCliFlag: String): String {
    if (isAngularCliPkg()) {
      val version = jestVersionLazyValue.value.get()
      if (version == null || version.isGreaterOrEqualThan(12, 0, 0)) {
        val commonPrefix = StringUtil.commonPrefix(jestCliFlag, "-".repeat(jestCliFlag.length))
        val nameWithoutDashes = jestCliFlag.substring(commonPrefix.length)
        return commonPrefix + JSStringUtil.toKebabCase(nameWithoutDashes)
      }
    }
    return jestCliFlag
  }

  /**
   * Returns an empty list when there is no package info or when the info yields null.
   */
  private fun testRunnerSetupCliOptions(): List<String> {
    var result: List<String> = listOf()
    val pkgInfo = JestPackageProvider.findJestPackageInfo(jestPackage.name)
    if (pkgInfo != null) {
      val commandLineParameters = pkgInfo.getInitialTestRunnerCliOptions(runSettings)
      if (commandLineParameters != null) {
        result = commandLineParameters
      }
    }
    return result
  }

  private fun isRunTestsByPathSupported(): Boolean {
    if (isAngularCliPkg()) {
      return false
    }
    val version = getJestVersion(true)
    return version == null || version.isGreaterOrEqualThan(22, 0, 0)
  }

  /**
   * The package's own version is read only for jest or jest-cli packages. For other packages the
   * lookup in dependencies is the only source, and only when it is requested.
   */
  private fun getJestVersion(searchInDependencies: Boolean): SemVer? {
    var version = if (JestUtil.isJestOrJestCliPackage(jestPackage.name)) jestVersionLazyValue.value.get() else null
    if (version == null && searchInDependencies) {
      version = jestVersionFromDependenciesLazyValue.value.get()
    }
    return version
  }

  private fun calcJestVersion(): SemVer? {
    return jestPackage.getVersion(project)
  }

  /**
   * For react-scripts family packages, looks for a nested jest module from the package root's
   * node_modules and reads its version. Returns null for other packages or when no such module is
   * found.
   */
  private fun calcJestVersionFromDependencies(): SemVer? {
    if (JestUtil.isReactScriptsFamilyPackage(jestPackage)) {
      val pkgRoot = LocalFileSystem.getInstance().findFileByPath(jestPackage.systemIndependentPath)
      if (pkgRoot != null) {
        val jestInnerModule = NodeModuleSearchUtil.resolveModuleFromNodeModulesDir(pkgRoot, "jest", NodeModuleDirectorySearchProcessor.PROCESSOR)
        if (jestInnerModule != null) {
          jestInnerModule.moduleSourceRoot?.let { return NodePackage(it.path).version }
        }
      }
    }
    return null
  }

  private fun configureEnvironment(targetRun: NodeTargetRun) {
    // The user's environment data comes from the run settings. The variables below are added on
    // the same command line builder.
    targetRun.envData = runSettings.envData
    if (JestUtil.isReactScriptsFamilyPackage(jestPackage)) {
      // react-scripts family packages get CI=1.
      targetRun.commandLineBuilder.addEnvironmentVariable("CI", "1")
    }
    // The registry key defaults to true. When it is set to false, an extra variable is set to
    // "true".
    if (!Registry.`is`("jest.test.tree.use.jasmine.reporter", true)) {
      targetRun.commandLineBuilder.addEnvironmentVariable("_JB_INTELLIJ_JASMINE_REPORTER_DISABLED", true.toString())
    }
  }

  private fun createSmtRunnerConsoleView(workingDirectory: File, consoleProperties: JestConsoleProperties): ConsoleView {
    val consoleView: ConsoleView = SMTestRunnerConnectionUtil.createConsole(consoleProperties.testFrameworkName, consoleProperties)
    // The Node stack-trace filter is registered on the properties first, so the loop below adds it
    // together with the other stack-trace filters, before the Node and Jest message filters.
    consoleProperties.addStackTraceFilter(NodeStackTraceFilter(project, workingDirectory, consoleProperties.targetRun))
    for (filter in consoleProperties.stackTrackFilters) {
      consoleView.addMessageFilter(filter)
    }
    consoleView.addMessageFilter(NodeConsoleAdditionalFilter(project, workingDirectory))
    consoleView.addMessageFilter(JestFilter())
    return consoleView
  }

  override fun foldCommandLine(consoleView: ConsoleView, processHandler: ProcessHandler) {
    folder.foldCommandLine(consoleView, processHandler)
  }

  companion object {
    private val LOG = Logger.getInstance(JestRunProfileState::class.java)
    private const val REPORTER = "jest-intellij/lib/jest-intellij-reporter.js"
    private const val STDIN_FIX = "jest-intellij/lib/jest-intellij-stdin-fix.js"
    private const val RUN_SCOPE_TYPE = "_JETBRAINS_TEST_RUNNER_RUN_SCOPE_TYPE"
    private fun sendInput(processHandler: ProcessHandler, consoleView: ConsoleView) {
      // The console is cast to SMTRunnerConsoleView wrapping a ConsoleViewImpl. With no editor, a
      // warning is logged and no keys are forwarded.
      val editor = ((consoleView as SMTRunnerConsoleView).console as ConsoleViewImpl).editor
      if (editor == null) {
        LOG.warn("Cannot send input to jest process: no editor")
        return
      }
      // Arrow keys become the packed bytes of ESC [ A..D; backspace becomes DEL outside Windows
      val keyCodeMap: MutableMap<Int, Int> = HashMap()
      keyCodeMap[KeyEvent.VK_DOWN] = 1792834
      keyCodeMap[KeyEvent.VK_LEFT] = 1792836
      keyCodeMap[KeyEvent.VK_RIGHT] = 1792835
      keyCodeMap[KeyEvent.VK_UP] = 1792833
      keyCodeMap[KeyEvent.VK_BACK_SPACE] = if (SystemInfo.isWindows) 8 else 127
      // Enter and Escape are sent as their usual control codes, 13 and 27.
      keyCodeMap[KeyEvent.VK_ENTER] = 13
      keyCodeMap[KeyEvent.VK_ESCAPE] = 27
      // Keys are captured on the console editor's content component and passed to the process
      // handler through the mapping above.
      editor.contentComponent.addKeyListener(JestRunProfileStateCompanionSendInputClosure(keyCodeMap, processHandler))
    }

    /**
     * A single path goes through JestUtil.createTestPathPattern, and its result is asserted
     * non-null. Several paths are joined with | inside ^( ), with a closing $ only for files, e.g.
     * two files give "^(a|b)$" and two directories give "^(a|b)".
     */
    private fun getTestFilePathPattern(testFilePaths: List<String>, directory: Boolean): String {
      return if (testFilePaths.size == 1) {
        JestUtil.createTestPathPattern(testFilePaths[0], directory)!!
      } else "^(" + testFilePaths.joinToString("|", transform = JestRunProfileStateCompanionGetTestFilePathPatternOrPathsPatternClosure) + ")" + (if (directory) "" else "$")
    }
  }
}
