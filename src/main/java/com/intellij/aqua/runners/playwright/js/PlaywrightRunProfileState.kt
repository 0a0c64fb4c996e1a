/*
 * Builds and launches a Playwright test run through a Node interpreter that may sit on a remote
 * target, then connects its output to a test-runner console. startProcess creates the target run
 * and has configureCommandLine assemble the arguments in this order: the Playwright entry point,
 * "test", the config file, either the failed-test locations or the scope's paths, the user's own
 * options, and finally the reporter script. Most arguments are also recorded in the shared
 * ConsoleCommandLineFolder. createExecutionResult later reads those records to fold the echoed
 * command line, so configureCommandLine must run first. Top-level helpers map a scope to its path,
 * find a test's line number, and escape paths for the target platform.
 */
package com.intellij.aqua.runners.playwright.js

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.filters.UrlFilter
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.target.TargetedCommandLineBuilder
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
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpNodePackage
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.testing.JSTestNamePatternComponentJoiner
import com.intellij.javascript.testing.runConfiguration.AbstractJSTestRunProfileState
import com.intellij.javascript.testing.runConfiguration.JSTestLocation
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind
import com.intellij.lang.javascript.ConsoleCommandLineFolder
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.PathUtil
import com.intellij.util.execution.ParametersListUtil

import java.io.File
import java.net.URL
import java.nio.file.Paths
import com.intellij.execution.target.TargetPlatform
import com.intellij.execution.target.value.TargetValue
import com.intellij.javascript.testFramework.jasmine.AbstractJasmineElement
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructure
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructureBuilder
import com.intellij.javascript.testing.runScope.JsTestRunScope
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileUtil
import com.intellij.psi.PsiManager

/**
 * The failedTests list goes to the base class. When it is non-empty, configureCommandLine passes
 * only those locations and ignores the configured scope.
 */
class PlaywrightRunProfileState(
    val configuration: PlaywrightRunConfiguration,
    private val environment: ExecutionEnvironment,
    failedTests: List<JSTestLocation>,
) : AbstractJSTestRunProfileState(failedTests) {
    private val settings: PlaywrightRunSettings = configuration.settings
    private val project: Project = configuration.project
    /**
     * Collects placeholder texts in the same order the arguments are added. This instance is
     * filled during configureCommandLine and read later by foldCommandLine.
     */
    private val folder = ConsoleCommandLineFolder()

    override fun startProcess(configurator: CommandLineDebugConfigurator?): ProcessHandler {
        val interpreter = settings.interpreterRef.resolveNotNull(project)
        // The target run wraps the interpreter, so every later targetRun.path call maps a local
        // path onto that interpreter's target.
        val targetRun = NodeTargetRun(interpreter, project, configurator,
            targetRunOptions(NodeTargetRunOptions.shouldUsePtyForTestRunners(), configuration as RunConfigurationBase<*>) {}
        )
        // The builder must be complete before startProcess, because the process is launched from
        // what it holds at that moment.
        configureCommandLine(targetRun)
        return targetRun.startProcess()
    }

    @Suppress("SpellCheckingInspection")
    private fun configureCommandLine(targetRun: NodeTargetRun) {
        val commandLine: TargetedCommandLineBuilder = targetRun.commandLineBuilder
        val workingDir: String = FileUtil.toSystemDependentName(settings.workingDir)
        commandLine.setWorkingDirectory(targetRun.path(workingDir))
        val helpersDir: File = HelperFilesLocator.getBundledHelpersDir()
        // Only the call's effect on targetRun is used here; the returned target value is
        // discarded.
        targetRun.path(helpersDir.absolutePath)
        val playwrightPackage: NodePackage = configuration.getOrDetectPackage()
        // A Yarn PnP package is started through yarn. Any other package has its main JS file
        // passed to node as the script.
        if (playwrightPackage is YarnPnpNodePackage) {
            playwrightPackage.addYarnRunToCommandLine(targetRun, null, true)
        } else {
            commandLine.addParameter(targetRun.path(PlaywrightUtil.getPlaywrightMainJsFile(playwrightPackage).toString()))
        }
        // The folded line shows the package's binary name in place of the full script path.
        folder.addPlaceholderText(PackageJsonUtil.guessDefaultBinaryNameOfDependency(playwrightPackage))

        targetRun.envData = settings.envData
        commandLine.addParameter("test")
        folder.addPlaceholderText("test")
        // The -c flag is added only for a non-blank path. The folded text keeps just the file
        // name, so /proj/playwright.config.ts shows as "-c playwright.config.ts".
        if (settings.configFilePath.isNotBlank()) {
            commandLine.addParameter("-c")
            commandLine.addParameter(settings.configFilePath)
            folder.addPlaceholderTexts("-c", PathUtil.getFileName(settings.configFilePath))
        }
        // Each failed location becomes "path:line". isTest is true when the location URL starts
        // with "test", which separates tests from suites. If no line is found, the whole file is
        // passed.
        if (!failedTests.isEmpty()) {
            val pathWithLineNumbers = failedTests.map {
                it.localTestFilePath to calculateTestLineNumber(configuration.project,
                    it.localTestFilePath, it.testNames,
                    it.toLocationUrl().startsWith("test"))
            }
            for (pathCliParam in pathWithLineNumbers) {
                addPathForCommandLine(commandLine, targetRun, pathCliParam.first, folder, pathCliParam.second)
            }
        } else {
            // For a single test or suite, "file:line" is preferred. If the line cannot be found,
            // the command falls back to the file plus a -g name pattern.
            if (settings.scope.kind === JsTestRunScopeKind.TEST ||
                settings.scope.kind === JsTestRunScopeKind.SUITE
            ) {
                // getPath returns testFilePath for these kinds. A null path stops the run with an
                // IllegalArgumentException naming the kind.
                val path = settings.scope.getPath()
                    ?: throw IllegalArgumentException(settings.scope.kind.displayName + " path should be specified in run configuration")

                // isTest is true only for TEST. For SUITE, every name is treated as part of the
                // suite path.
                val lineNumber = calculateTestLineNumber(
                    configuration.project, settings.scope.testFilePath, settings.scope.testNames,
                    settings.scope.kind === JsTestRunScopeKind.TEST
                )

                if (lineNumber != null) {
                    addPathForCommandLine(commandLine, targetRun, path, folder, lineNumber)
                } else {
                    @Suppress("LoggingSimilarMessage")
                    val logger = Logger.getInstance(PlaywrightRunProfileState::class.java)
                    logger.warn("Couldn't calculate line number for test: "
                            + settings.scope.testNames.joinToString("."))

                    addPathForCommandLine(commandLine, targetRun, path, folder)

                    // The overriding joiner below prefixes the pattern with a space.
                    val testName = createTestNamePatternComponentJoiner()
                        .join(settings.scope.testNames, settings.scope.kind === JsTestRunScopeKind.SUITE)
                    commandLine.addParameter("-g")
                    commandLine.addParameter(testName)
                    folder.addPlaceholderTexts("-g", testName)
                }
            } else if (settings.scope.kind === JsTestRunScopeKind.DIRECTORY ||
                settings.scope.kind === JsTestRunScopeKind.TEST_FILE
            ) {
                // Directory and file scopes add a bare path that is not recorded in the folder.
                // Any other scope kind adds no path at all.
                val path = settings.scope.getPath()
                    ?: throw IllegalArgumentException(settings.scope.kind.displayName + " path should be specified in run configuration")
                addPathForCommandLine(commandLine, targetRun, path)
            }
        }

        // The user's options come after the scope arguments and before the reporter, and each one
        // also becomes a folding placeholder.
        val list = ParametersListUtil.parse(settings.cliOptions, true, true, true)
        val cliParams: List<String> = list.toList()
        commandLine.addParameters(cliParams)
        folder.addPlaceholderTexts(cliParams)

        // The value for --reporter is added at the end of configureCommandLine, once reporterPath
        // has been resolved.
        commandLine.addParameter("--reporter")
        // Reporter files live next to the plugin jar in a distribution, or among the resources when run from classes
        val reportingDir: String = run {
            val relativePath = "/reporting"
            val jarPath = PathUtil.getJarPathForClass(PlaywrightRunProfileState::class.java)
            if (jarPath.endsWith(".jar")) {
                val jarFile = File(jarPath)
                if (!jarFile.isFile) throw RuntimeException("Not a file (" + jarFile.absolutePath + ")")
                val pluginBaseDir = jarFile.parentFile.parentFile.absolutePath
                val output = File(pluginBaseDir, FileUtil.toSystemDependentName(relativePath))
                if (!output.isFile && !output.isDirectory) throw RuntimeException("Not a file (" + output.absolutePath + ")")
                output.absolutePath
            } else {
                // The !! throws if the resource is absent, and Paths.get only accepts a URI it can
                // map to a file system path.
                val resource: URL = PlaywrightRunProfileState::class.java.getResource(relativePath)!!
                val uri = resource.toURI()
                val path = Paths.get(uri)
                path.toString()
            }
        }
        // The reporting directory goes through targetRun.path before the reporter file inside it;
        // the return value is again unused.
        targetRun.path(reportingDir)
        // This resolves the reporter script the same way as reportingDir, so the same
        // jar-or-resources rules and exceptions apply.
        val reporterPath: String = run {
            val relativePath = "/reporting/playwright/playwrightReporter.js"
            val jarPath = PathUtil.getJarPathForClass(PlaywrightRunProfileState::class.java)
            if (jarPath.endsWith(".jar")) {
                val jarFile = File(jarPath)
                if (!jarFile.isFile) throw RuntimeException("Not a file (" + jarFile.absolutePath + ")")
                val pluginBaseDir = jarFile.parentFile.parentFile.absolutePath
                val output = File(pluginBaseDir, FileUtil.toSystemDependentName(relativePath))
                if (!output.isFile && !output.isDirectory) throw RuntimeException("Not a file (" + output.absolutePath + ")")
                output.absolutePath
            } else {
                val resource: URL = PlaywrightRunProfileState::class.java.getResource(relativePath)!!
                val uri = resource.toURI()
                val path = Paths.get(uri)
                path.toString()
            }
        }
        // No folder is passed, so the reporter path stays visible in the echoed command line.
        addPathForCommandLine(commandLine, targetRun, reporterPath)
    }

    /**
     * Console properties get the terminal-console flag and the target run taken from the handler.
     * The console is attached and the command line folded before the result is built, and
     * restarting reruns failed tests through PlaywrightRerunFailedTestAction.
     */
    override fun createExecutionResult(processHandler: ProcessHandler): ExecutionResult {
        val executor = environment.executor
        val consoleProperties = configuration.createTestConsoleProperties(
            executor, NodeCommandLineUtil.shouldUseTerminalConsole(processHandler), NodeTargetRun.getTargetRun(
                processHandler
            )
        )
        val consoleView = createSmtRunnerConsoleView(
            File(settings.workingDir), consoleProperties)
        // This listener reports the process exit in the console once the process terminates.
        ProcessTerminatedListener.attach(processHandler)
        consoleView.attachToProcess(processHandler)
        foldCommandLine(consoleView, processHandler)
        val result = DefaultExecutionResult(consoleView, processHandler)
        result.setRestartActions(
            PlaywrightRerunFailedTestAction(consoleView as SMTRunnerConsoleView, consoleProperties))
        return result
    }

    override fun foldCommandLine(consoleView: ConsoleView, processHandler: ProcessHandler) {
        folder.foldCommandLine(consoleView, processHandler)
    }

    /**
     * The pattern given to -g always starts with a single space ahead of whatever the base joiner
     * produces.
     */
    override fun createTestNamePatternComponentJoiner(): JSTestNamePatternComponentJoiner {
        return object : JSTestNamePatternComponentJoiner() {
            override fun join(testNamePatternComponents: List<String>, suite: Boolean): String {
                return " " + super.join(testNamePatternComponents, suite)
            }
        }
    }

    private fun createSmtRunnerConsoleView(
        workingDirectory: File,
        consoleProperties: PlaywrightConsoleProperties
    ): BaseTestsOutputConsoleView {
        val consoleView: BaseTestsOutputConsoleView =
            SMTestRunnerConnectionUtil.createConsole(consoleProperties.testFrameworkName, consoleProperties)
        // The Node stack trace filter is added to the properties before the loop below, so it is
        // copied to the view along with the other filters.
        consoleProperties.addStackTraceFilter(NodeStackTraceFilter(project, workingDirectory, consoleProperties.targetRun))

        for (filter in consoleProperties.stackTrackFilters) {
            consoleView.addMessageFilter(filter)
        }
        // These two filters are attached to the view only and are never added to
        // consoleProperties.
        consoleView.addMessageFilter(NodeConsoleAdditionalFilter(project, workingDirectory))
        consoleView.addMessageFilter(UrlFilter(project))
        return consoleView
    }
}

/**
 * TEST_FILE, SUITE and TEST resolve to testFilePath, DIRECTORY resolves to testDirectoryPath, and
 * every other kind yields null.
 */
internal fun JsTestRunScope.getPath(): String? {
  when (kind) {
    JsTestRunScopeKind.TEST_FILE, JsTestRunScopeKind.SUITE, JsTestRunScopeKind.TEST -> {
      return testFilePath
    }
    JsTestRunScopeKind.DIRECTORY -> {
      return testDirectoryPath
    }
    else -> {}
  }
  return null
}

/**
 * Example for a Windows target: C:/proj/a.spec.ts becomes C:\\proj\\a.spec.ts, with every
 * separator written as two backslashes.
 */
private fun escapePath(escapedPathInput: String, targetPlatform: TargetPlatform): String {
  // converts to the target platform's separators and doubles every backslash
  return FileUtil.toSystemDependentName(escapedPathInput, targetPlatform.platform.fileSeparator).replace("\\", "\\\\")
}

/**
 * @param testNames for single test the last element of the [testNames] is a test name, all previous ones - suite path
 */
internal fun calculateTestLineNumber(project: Project, testPath: String, testNames: List<String>, isTest: Boolean): Int? {
  // PSI and file lookups run inside a read action. The result is null when the file is missing, is
  // not a JSFile, has no matching element, or has no document.
  return ReadAction.compute<Int?, RuntimeException> {
    val virtualFile = LocalFileSystem.getInstance().findFileByPath(testPath) ?: return@compute null
    val file = PsiManager.getInstance(project).findFile(virtualFile)
    if (file !is JSFile) return@compute null
    val structure = JasmineFileStructureBuilder().fetchCachedTestFileStructure(file) as JasmineFileStructure
    val element = if (isTest) {
      // For names ["Login", "valid user"], the suite path is ["Login"] and the test is "valid
      // user". An empty list throws here when isTest is true.
      val suiteNames = testNames.dropLast(1)
      val testName = testNames.last()
      structure.findJasmineElement(suiteNames, testName)
    }
    else {
      structure.findJasmineElement(testNames, null)
    } ?: return@compute null
    val psiElement = element.enclosingPsiElement
    val document = VirtualFileUtil.findDocument(virtualFile)
    // getLineNumber is zero-based, so adding 1 gives a one-based line: an element on the third
    // line yields 2 + 1 = 3.
    document?.getLineNumber(psiElement.textOffset)?.plus(1)
  }
}

/**
 * [addPathForCommandLine] adds to command line [path], optional [lineNumber] and also adds to the console folder (optional)
 */
internal fun addPathForCommandLine(
  commandLineBuilder: TargetedCommandLineBuilder,
  targetRun: NodeTargetRun,
  path: String,
  folder: ConsoleCommandLineFolder? = null,
  lineNumber: Number? = null,
) {
  val commandLinePath = targetRun.path(path).map {
    val escapedPath = escapePath(it, targetRun.request.targetPlatform)
    if (lineNumber != null) "$escapedPath:$lineNumber" else escapedPath
  }
  // The folding placeholder uses the local, unescaped path.
  val foldingPath = if (lineNumber != null) "$path:$lineNumber" else path
  commandLineBuilder.addParameter(commandLinePath)
  // With no folder given, the argument is added but gets no placeholder.
  folder?.addPlaceholderText(foldingPath)
}
