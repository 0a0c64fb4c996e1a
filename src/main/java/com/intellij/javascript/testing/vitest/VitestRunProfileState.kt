/*
 * Builds and starts a Vitest test process on a Node.js target, then connects its output to a
 * test-runner console. startProcess resolves the interpreter and creates a NodeTargetRun.
 * configureCommandLine then adds, in order: the Vitest entry point, the config file, the user
 * options with debug and coverage changes, the reporter, the scope variable, the name pattern and
 * the test paths. Each piece is also recorded in a ConsoleCommandLineFolder, so
 * configureCommandLine must run before foldCommandLine for the folded text to exist.
 * createExecutionResult builds the console with its filters, adds rerun and watch-toggle actions,
 * and folds the echoed command line.
 */
package com.intellij.javascript.testing.vitest

import com.intellij.coverage.CoverageExecutor
import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.filters.UrlFilter
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.target.value.TargetValue
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.execution.testframework.ui.BaseTestsOutputConsoleView
import com.intellij.execution.ui.ConsoleView
import com.intellij.javascript.HelperFilesLocator
import com.intellij.javascript.debugger.CommandLineDebugConfigurator
import com.intellij.javascript.nodejs.NodeCommandLineUtil
import com.intellij.javascript.nodejs.NodeConsoleAdditionalFilter
import com.intellij.javascript.nodejs.NodeStackTraceFilter
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptions
import com.intellij.javascript.nodejs.execution.targetRunOptions
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpNodePackage
import com.intellij.javascript.testing.JSTestNamePatternComponentJoiner
import com.intellij.javascript.testing.runConfiguration.AbstractJSTestRunProfileState
import com.intellij.javascript.testing.runConfiguration.JSTestLocation
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind
import com.intellij.javascript.testing.vitest.coverage.VitestInstallMissingDependencyFilter
import com.intellij.javascript.testing.watch.JsTestWatchToggleAction
import com.intellij.lang.javascript.ConsoleCommandLineFolder
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PathUtil
import com.intellij.util.execution.ParametersListUtil
import java.io.File

/**
 * A non-empty failedTests list turns a normal run into a rerun of those tests. It changes both the
 * reported scope type and the watch-mode handling of the options.
 */
internal class VitestRunProfileState(
  val configuration: VitestRunConfiguration,
  private val environment: ExecutionEnvironment,
  failedTests: List<JSTestLocation>,
) : AbstractJSTestRunProfileState(failedTests) {

  val settings: VitestRunSettings = configuration.settings
  private val project: Project = configuration.project
  /**
   * Shared between process start and console creation: configureCommandLine fills it with
   * placeholder texts, and foldCommandLine later uses them on the console.
   */
  private val folder = ConsoleCommandLineFolder()

  override fun startProcess(configurator: CommandLineDebugConfigurator?): ProcessHandler {
    val interpreter = settings.interpreterRef.resolveNotNull(project)
    val targetRun = NodeTargetRun(
      interpreter,
      project,
      configurator,
      targetRunOptions(NodeTargetRunOptions.shouldUsePtyForTestRunners(), configuration)
    )
    configureCommandLine(targetRun)
    return targetRun.startProcess()
  }

  private fun configureCommandLine(targetRun: NodeTargetRun) {
    val commandLine = targetRun.commandLineBuilder
    val workingDir = FileUtil.toSystemDependentName(settings.workingDir)
    commandLine.setWorkingDirectory(targetRun.path(workingDir))
    val helpersDir = HelperFilesLocator.resolvePathOrThrowExecutionExecution(".")
    targetRun.path(helpersDir)

    targetRun.addNodeOptionsWithExpandedMacros(false, settings.nodeOptions)
    val vitestPackage = configuration.getOrDetectVitestPackage()
    // Yarn Plug'n'Play packages are launched through yarn, because their files are not a plain
    // main JS file that node could be given directly.
    if (vitestPackage is YarnPnpNodePackage) {
      vitestPackage.addYarnRunToCommandLine(targetRun, null, true)
    }
    else {
      commandLine.addParameter(targetRun.path(VitestUtil.getVitestMainJsFile(vitestPackage).toString()))
    }
    // Placeholder texts are added in the same order as the real parameters, so the folded line
    // reads like a short form of the real command.
    folder.addPlaceholderText(PackageJsonUtil.guessDefaultBinaryNameOfDependency(vitestPackage))
    targetRun.envData = settings.envData
    // A blank path adds no --config at all. Only the file name is shown when folded, so
    // "/a/b/vitest.config.ts" becomes "--config=vitest.config.ts".
    if (!settings.configFilePath.isBlank()) {
      commandLine.addParameter("--config")
      commandLine.addParameter(targetRun.path(settings.configFilePath))
      folder.addPlaceholderTexts(listOf("--config=" + PathUtil.getFileName(settings.configFilePath)))
    }

    // Splits the user's option string into separate arguments, honouring quotes.
    var vitestOptions: List<String> = ParametersListUtil.parse(settings.vitestOptions, false, true,
                                                               false)
    if (failedTests.isNotEmpty()) {
      // Rerunning failed tests sends the options through the watch-mode configuration, so the
      // rerun's watch flags are set here and not by the user.
      vitestOptions = VitestWatchProvider.Util.configureWatchMode(vitestOptions, false, true)
    }
    // When debugging, limit the test pool to a single worker
    if (environment.executor is DefaultDebugExecutor) {
      val version = vitestPackage.getVersion(project)
      // A version that cannot be found gives null here, so the run goes to the else branch and is
      // treated like a 1.x or later release.
      if (version?.major == 0) {
        // Vitest 0.x takes "--threads false". It is skipped when the user already passed
        // --threads, so the user's own value stays in effect.
        if (!vitestOptions.contains(THREADS_FLAG)) {
          vitestOptions = vitestOptions + listOf(THREADS_FLAG, "false")
        }
      }
      else {
        // Later versions get minimum and maximum set to 1 for each of the threads, forks and
        // vmThreads pools, so any pool the user picks runs in one worker.
        vitestOptions = vitestOptions +
                        listOf("--poolOptions.threads.maxThreads=1", "--poolOptions.threads.minThreads=1",
                               "--poolOptions.forks.maxForks=1", "--poolOptions.forks.minForks=1",
                               "--poolOptions.vmThreads.maxThreads=1", "--poolOptions.vmThreads.minThreads=1")
      }
    }

    // Added only after the debug changes, so the command line and its folded form both carry the
    // final list.
    commandLine.addParameters(vitestOptions)
    folder.addPlaceholderTexts(vitestOptions)

    if (configuration.isOptionUpdateSnapshot()) {
      commandLine.addParameter("--update")
      folder.addPlaceholderText("--update")
      // The snapshot-update option applies to one launch only: it is cleared right after use, so
      // the next run does not update snapshots again.
      configuration.clearOptionUpdateSnapshot()
    }
    // Takes the final option list so that a --coverage the user already typed is not added twice.
    configureCoverage(targetRun, vitestOptions)

    targetRun.commandLineBuilder.addParameter("--reporter")
    targetRun.commandLineBuilder.addParameter(reporterPathTargetValue(targetRun))

    val scope = settings.scope
    // With failedTests set, "selected_tests" is sent; otherwise the lower-cased scope kind name is
    // sent.
    commandLine.addEnvironmentVariable(RUN_SCOPE_TYPE, TargetValue.fixed(getScopeType(scope.kind)))

    // The real pattern goes on the command line, while a separate folding text stands for it in
    // the console.
    getTestNamePattern(project, scope)?.let {
      commandLine.addParameter("--testNamePattern=${it}")
      folder.addPlaceholderTexts(listOf("--testNamePattern=${getTestNamePatternForFolding(scope)}"))
    }

    // Paths are made for the target, and one placeholder sums them all up for folding.
    val testFilePaths = getTestFilePaths(scope, targetRun)
    for (path in testFilePaths) {
      commandLine.addParameter(path)
    }
    folder.addPlaceholderText(getFoldingPlaceholderForTestPaths(testFilePaths, scope.kind))
  }

  private fun configureCoverage(targetRun: NodeTargetRun, vitestOptions: List<String>) {
    if (environment.executor is CoverageExecutor) {
      if (!vitestOptions.contains(COVERAGE_FLAG)) {
        targetRun.commandLineBuilder.addParameter(COVERAGE_FLAG)
      }
      targetRun.commandLineBuilder.addEnvironmentVariable(RUN_WITH_COVERAGE, "true")
    }
  }

  /**
   * On a local interpreter, the reporter is passed relative to the working directory when a
   * relative path exists. For example, working dir /p/app and reporter /ide/h/r.js give
   * "../../ide/h/r.js". In every other case the reporter goes through the target path mapping, and
   * the mapped value is also exported in an environment variable.
   */
  private fun reporterPathTargetValue(targetRun: NodeTargetRun): TargetValue<String> {
    val localReporterAbsolutePath = HelperFilesLocator.resolvePathForExecution(REPORTER)
    if (targetRun.interpreter is NodeJsLocalInterpreter) {
      val relativePath = FileUtil.getRelativePath(FileUtil.toSystemDependentName(settings.workingDir),
                                                  FileUtil.toSystemDependentName(localReporterAbsolutePath),
                                                  File.separatorChar)
      if (relativePath != null) {
        return TargetValue.fixed(relativePath)
      }
    }
    val targetValue = targetRun.path(localReporterAbsolutePath)
    targetRun.commandLineBuilder.addEnvironmentVariable(REPORTER_ABSOLUTE_PATH_ENV, targetValue)
    return targetValue
  }

  /**
   * For example, kind FILE gives "file", but any failed-test rerun gives "selected_tests".
   */
  private fun getScopeType(kind: JsTestRunScopeKind): String =
    when {
      failedTests.isNotEmpty() -> "selected_tests"
      else -> kind.name.lowercase()
    }

  override fun createTestNamePatternComponentJoiner(): JSTestNamePatternComponentJoiner =
    object : JSTestNamePatternComponentJoiner() {
      // Read as a regular expression, the leading " ?" matches an optional space before the joined
      // name components.
      override fun join(testNamePatternComponents: List<String>, suite: Boolean): String =
        " ?" + super.join(testNamePatternComponents, suite)
    }

  override fun createExecutionResult(processHandler: ProcessHandler): ExecutionResult {
    val executor = environment.executor
    val consoleProperties = configuration.createTestConsoleProperties(
      executor, NodeCommandLineUtil.shouldUseTerminalConsole(processHandler),
      NodeTargetRun.getTargetRun(processHandler))
    // Stack-trace and file links in the console are resolved against the configured working
    // directory.
    val consoleView = createSmtRunnerConsoleView(File(settings.workingDir), consoleProperties)
    // Must be attached before the process runs, so the termination message and exit code reach the
    // console.
    ProcessTerminatedListener.attach(processHandler)
    consoleView.attachToProcess(processHandler)
    foldCommandLine(consoleView, processHandler)
    val result = DefaultExecutionResult(consoleView, processHandler)
    result.setRestartActions(
      VitestRerunFailedTestAction(
        consoleView as SMTRunnerConsoleView,
        consoleProperties))
    result.setActions(JsTestWatchToggleAction())
    return result
  }

  private fun createSmtRunnerConsoleView(
    workingDirectory: File,
    consoleProperties: VitestConsoleProperties
  ): BaseTestsOutputConsoleView {
    val consoleView = SMTestRunnerConnectionUtil.createConsole(consoleProperties.testFrameworkName, consoleProperties)
    // The Node stack-trace filter is registered in the properties first, so the loop below adds it
    // to the console along with the other filters.
    consoleProperties.addStackTraceFilter(NodeStackTraceFilter(project, workingDirectory, consoleProperties.targetRun))
    for (filter in consoleProperties.getStackTrackFilters()) {
      consoleView.addMessageFilter(filter)
    }
    consoleView.addMessageFilter(NodeConsoleAdditionalFilter(project, workingDirectory))
    consoleView.addMessageFilter(UrlFilter(project))
    // The missing-dependency filter is added only when a package.json is found, since it is built
    // from that file.
    val file = findPackageJson(workingDirectory)
    if (file != null) {
      consoleView.addMessageFilter(VitestInstallMissingDependencyFilter(file, environment))
    }
    return consoleView
  }

  /**
   * Returns null when the directory is null or not present in the local virtual file system.
   * Otherwise it searches upward from it for a package.json.
   */
  private fun findPackageJson(workingDirectory: File?): VirtualFile? {
    if (workingDirectory != null) {
      val virtualWorkingDirectory = LocalFileSystem.getInstance().findFileByIoFile(workingDirectory)
      if (virtualWorkingDirectory != null) {
        return PackageJsonUtil.findUpPackageJson(virtualWorkingDirectory)
      }
    }
    return null
  }

  override fun foldCommandLine(consoleView: ConsoleView, processHandler: ProcessHandler) {
    // Works only after configureCommandLine has filled the folder; before that there is nothing to
    // fold.
    folder.foldCommandLine(consoleView, processHandler)
  }

  companion object {
    /**
     * Resolved against the helper files location, in the same way as the helpers directory in
     * configureCommandLine.
     */
    private const val REPORTER = "vitest-intellij/node_modules/vitest-intellij-reporter-safe.js"
    private const val REPORTER_ABSOLUTE_PATH_ENV = "_JETBRAINS_VITEST_REPORTER_ABSOLUTE_PATH"
    private const val RUN_SCOPE_TYPE = "_JETBRAINS_VITEST_RUN_SCOPE_TYPE"
    private const val RUN_WITH_COVERAGE = "_JETBRAINS_VITEST_RUN_WITH_COVERAGE"
    private const val COVERAGE_FLAG = "--coverage"
    private const val THREADS_FLAG = "--threads"
  }
}
