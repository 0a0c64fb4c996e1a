/*
 * Starts a Cypress test run through the IDE's Node.js target machinery and shows its output in a
 * test console. startProcess resolves the interpreter, builds the command line in
 * configureCommandLine and launches it. While building, each argument also goes to the shared
 * folder, which later folds the command line in the console made by createExecutionResult. When
 * failed tests are given, they replace the configured scope's names for grep and turn off
 * directory globbing.
 */
package com.intellij.aqua.runners.cypress

import com.intellij.aqua.runners.js.core.jsTestReporterAbsolutePath
import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.filters.UrlFilter
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.target.value.TargetValue
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil
import com.intellij.execution.ui.ConsoleView
import com.intellij.javascript.debugger.CommandLineDebugConfigurator
import com.intellij.javascript.nodejs.NodeCommandLineUtil
import com.intellij.javascript.nodejs.NodeConsoleAdditionalFilter
import com.intellij.javascript.nodejs.NodeStackTraceFilter
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptions
import com.intellij.javascript.nodejs.execution.targetRunOptions
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpNodePackage
import com.intellij.javascript.testing.runConfiguration.AbstractJSTestRunProfileState
import com.intellij.javascript.testing.runConfiguration.JSTestLocation
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind
import com.intellij.lang.javascript.ConsoleCommandLineFolder
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.PathUtil
import com.intellij.util.execution.ParametersListUtil
import java.io.File

/**
 * Runs `cypress run` through node: the config file, the specs of the scope (suite and test names go to @cypress/grep
 * through `--env grep=`), the user's options, then the reporter whose ##teamcity messages make the test tree.
 */
class CypressRunProfileState(
  val configuration: CypressRunConfiguration,
  private val environment: ExecutionEnvironment,
  failedTests: List<JSTestLocation>,
) : AbstractJSTestRunProfileState(failedTests) {
  /**
   * Read once at construction; settings later assigned to the configuration are not seen by this
   * state.
   */
  private val settings: CypressRunSettings = configuration.settings
  private val project: Project = configuration.project

  /** Filled while the command line is built, read when the console folds it. */
  private val folder = ConsoleCommandLineFolder()

  override fun startProcess(configurator: CommandLineDebugConfigurator?): ProcessHandler {
    val interpreter = settings.interpreterRef.resolveNotNull(project)
    val targetRun = NodeTargetRun(interpreter, project, configurator,
                                  targetRunOptions(NodeTargetRunOptions.shouldUsePtyForTestRunners(), configuration) {})
    // Runs before startProcess below, so the process starts from a builder that already holds
    // every argument.
    configureCommandLine(targetRun)
    return targetRun.startProcess()
  }

  private fun configureCommandLine(targetRun: NodeTargetRun) {
    val commandLine = targetRun.commandLineBuilder
    // The working directory is turned into OS separators, then mapped through targetRun.path like
    // every file argument here.
    commandLine.setWorkingDirectory(targetRun.path(FileUtil.toSystemDependentName(settings.workingDir)))
    val cypressPackage = configuration.getOrDetectPackage()
    // For a Yarn PnP package the command goes through yarn run; for any other package node runs
    // the package's main JS file directly.
    if (cypressPackage is YarnPnpNodePackage) {
      cypressPackage.addYarnRunToCommandLine(targetRun, null, true)
    }
    else {
      commandLine.addParameter(targetRun.path(CypressUtil.getCypressMainJsFile(cypressPackage).toString()))
    }
    // Both branches fold to the same package-name placeholder in the console.
    folder.addPlaceholderText(CYPRESS_PACKAGE_NAME)
    targetRun.envData = settings.envData
    commandLine.addParameter("run")
    folder.addPlaceholderText("run")
    // A blank path adds no flag; folding shows only the file name of the path given.
    if (settings.configFilePath.isNotBlank()) {
      commandLine.addParameter("--config-file")
      commandLine.addParameter(targetRun.path(settings.configFilePath))
      folder.addPlaceholderTexts("--config-file", PathUtil.getFileName(settings.configFilePath))
    }
    val testPaths = getTestFilePaths(settings.scope, targetRun)
    if (testPaths.isNotEmpty()) {
      // a directory is given as a glob of the specs under it
      val glob = failedTests.isEmpty() && settings.scope.kind == JsTestRunScopeKind.DIRECTORY
      commandLine.addParameter("--spec")
      // Once the target paths are resolved, composite joins them with commas, so --spec gets a
      // single argument such as a.cy.js,b.cy.js.
      commandLine.addParameter(TargetValue.composite(testPaths.map { if (glob) it.map { path -> "$path**/*" } else it }) { it.joinToString(",") })
      folder.addPlaceholderTexts("--spec", getFoldingPlaceholderForTestPaths(testPaths, settings.scope.kind))
    }
    // Grep is added for reruns and for suite or test scopes. Failed tests [Login, works] and
    // [Cart, adds] give grep=Login works; Cart adds, each name path joined by spaces and tests by
    // semicolons.
    if (failedTests.isNotEmpty() || settings.scope.kind == JsTestRunScopeKind.SUITE || settings.scope.kind == JsTestRunScopeKind.TEST) {
      val grep = if (failedTests.isNotEmpty()) failedTests.joinToString("; ") { it.testNames.joinToString(" ") }
                 else settings.scope.testNames.joinToString(" ")
      commandLine.addParameter("--env")
      // Passed as one argument, so spaces in the names need no quoting.
      commandLine.addParameter("grep=" + grep)
      folder.addPlaceholderTexts("--env", "grep=" + getTestNamePatternForFolding(settings.scope))
    }
    // The user's options are split into separate arguments and placed after the generated flags,
    // before --reporter.
    val cliParams = ParametersListUtil.parse(settings.cliOptions, true, true, true).toList()
    commandLine.addParameters(cliParams)
    folder.addPlaceholderTexts(cliParams)
    // the reporter comes last, so nothing is appended between the flag and its value
    commandLine.addParameter("--reporter")
    // The reporter path is built from CYPRESS_REPORTER_RELATIVE_PATH and mapped to the target like
    // the other paths.
    commandLine.addParameter(targetRun.path(jsTestReporterAbsolutePath<CypressRunProfileState>(CYPRESS_REPORTER_RELATIVE_PATH)))
  }

  override fun createExecutionResult(processHandler: ProcessHandler): ExecutionResult {
    // The target run of this process goes into the properties, and NodeStackTraceFilter below
    // reads it back from them.
    val consoleProperties = configuration.createTestConsoleProperties(environment.executor,
                                                                      NodeCommandLineUtil.shouldUseTerminalConsole(processHandler),
                                                                      NodeTargetRun.getTargetRun(processHandler))
    val workingDirectory = File(settings.workingDir)
    val consoleView = SMTestRunnerConnectionUtil.createConsole(consoleProperties.testFrameworkName, consoleProperties)
    consoleView.addMessageFilter(NodeStackTraceFilter(project, workingDirectory, consoleProperties.targetRun))
    // The Cypress filter gets null when the working directory is not found on the local file
    // system.
    consoleView.addMessageFilter(CypressStacktraceFilter(project, LocalFileSystem.getInstance().findFileByPath(settings.workingDir)))
    consoleView.addMessageFilter(NodeConsoleAdditionalFilter(project, workingDirectory))
    consoleView.addMessageFilter(UrlFilter(project))
    // Reports the exit code in the console when the process ends.
    ProcessTerminatedListener.attach(processHandler)
    consoleView.attachToProcess(processHandler)
    // Folding reads the placeholders collected in folder, so it depends on configureCommandLine
    // having already run in startProcess.
    foldCommandLine(consoleView, processHandler)
    return DefaultExecutionResult(consoleView, processHandler)
  }

  override fun foldCommandLine(consoleView: ConsoleView, processHandler: ProcessHandler) {
    folder.foldCommandLine(consoleView, processHandler)
  }
}
