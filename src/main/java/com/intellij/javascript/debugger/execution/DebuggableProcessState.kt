/*
 * Base run state that starts a local process for a DebuggableProcessRunConfiguration and shows its
 * output in a console. execute builds a fresh GeneralCommandLine and passes it to startProcess.
 * startProcess sets the executable and working directory, then the environment, then lets the
 * debug configurator add its part, and only then creates the process handler. The console is built
 * from that handler afterwards. Subclasses change behaviour by overriding configureCommandLine,
 * configureEnvironment, createProcessHandler, addConsoleFilters or getInputPath; the promise is
 * returned already resolved.
 */
package com.intellij.javascript.debugger.execution

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.execution.filters.TextConsoleBuilderImpl
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.execution.runners.DebuggableRunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.util.ScriptFileUtil
import com.intellij.javascript.debugger.CommandLineDebugConfigurator
import com.intellij.javascript.debugger.DebugPortConfigurator
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.nodejs.debug.NodeDebuggableRunProfileState
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.components.PathMacroManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.io.FileUtilRt
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

abstract class DebuggableProcessState<T : DebuggableProcessRunConfiguration>(protected val configuration: T, protected val environment: ExecutionEnvironment) : DebuggableRunProfileState, NodeDebuggableRunProfileState {
    /**
     * The console is created only after the process handler exists, because it attaches to that
     * handler to show the process output.
     */
    override fun execute(configurator: CommandLineDebugConfigurator?): Promise<ExecutionResult> {
        return startProcess(GeneralCommandLine(), configurator)
          .then { DefaultExecutionResult(createConsole(it), it) }
    }

    /**
     * Port-only entry point: it logs an error naming the concrete class, then wraps the port in a
     * DebugPortConfigurator and runs the configurator overload.
     */
    override fun execute(debugPort: Int): Promise<ExecutionResult> {
        Logger.getInstance(NodeDebuggableRunProfileState::class.java).error("Please call execute(CommandLineDebugConfigurator) instead: " + javaClass)
        return execute(DebugPortConfigurator.new(debugPort))
    }

    internal fun createConsole(processHandler: ProcessHandler): ConsoleView {
        // The builder is subclassed only so that it creates a console that can also answer
        // RUN_PROFILE data requests.
        val consoleBuilder = object : TextConsoleBuilderImpl(environment.project) {
            override fun createConsole(): ConsoleView {
                val toClose = object : ConsoleViewImpl(environment.project, getScope(), isViewer(), true) {
                    override fun getData(dataId: String): Any? {
                        var data = super.getData(dataId)
                        // The run profile is used only when the base console returns nothing, so
                        // super's answers take priority; every other unanswered key still yields
                        // null.
                        if (data == null) {
                            data = if (LangDataKeys.RUN_PROFILE.`is`(dataId)) environment.runProfile else null
                        }
                        return data
                    }
                }

                return toClose
            }
        }
        // This subclass hook runs before the console is taken from the builder.
        addConsoleFilters(consoleBuilder)
        val console = consoleBuilder.console
        console.attachToProcess(processHandler)
        return console
    }

    protected open fun addConsoleFilters(builder: TextConsoleBuilder) {
    }

    @Throws(ExecutionException::class)
    protected open fun getInputPath(): String {
        // A missing input path aborts the start; memory script paths are returned unchanged, and
        // other paths get project path macros expanded and separators converted to the OS form.
        val inputPath = configuration.inputPath ?: throw ExecutionException(JSDebuggerBundle.message("error.message.input.path.not.specified"))
        if (ScriptFileUtil.isMemoryScriptPath(inputPath)) {
            return inputPath
        }
        return FileUtilRt.toSystemDependentName(PathMacroManager.getInstance(environment.project).expandPath(inputPath))
    }

    protected open fun startProcess(commandLine: GeneralCommandLine, debugPort: Int): Promise<ProcessHandler> {
        return startProcess(commandLine, DebugPortConfigurator.new(debugPort))
    }

    protected open fun startProcess(commandLine: GeneralCommandLine, configurator: CommandLineDebugConfigurator?): Promise<ProcessHandler> {
        // Only a DebugPortConfigurator carries a port; any other configurator, or null, passes -1
        // to configureCommandLine.
        val debugPort = if (configurator is DebugPortConfigurator) configurator.debugPort else -1
        configureCommandLine(commandLine, debugPort)
        configureEnvironment(commandLine)
        // This runs after the executable, working directory and environment are set, so the
        // configurator works on the finished base command line.
        configurator?.afterBaseConfiguring(commandLine)

        val processHandler = createProcessHandler(commandLine, configurator)
        ProcessTerminatedListener.attach(processHandler, environment.project)
        return Promises.resolvedPromise(processHandler)
    }

    protected open fun configureEnvironment(commandLine: GeneralCommandLine) {
        commandLine.withEnvironment(configuration.envs)
        // With isPassParentEnvs the child also inherits the console environment; otherwise it gets
        // only configuration.envs.
        commandLine.withParentEnvironmentType(if (configuration.isPassParentEnvs)
            GeneralCommandLine.ParentEnvironmentType.CONSOLE
        else
            GeneralCommandLine.ParentEnvironmentType.NONE)
    }

    @Throws(ExecutionException::class)
    protected fun addInputPathArg(commandLine: GeneralCommandLine) {
        commandLine.addParameters(getInputPath())
    }

    @Throws(ExecutionException::class)
    protected open fun createProcessHandler(commandLine: GeneralCommandLine, configurator: CommandLineDebugConfigurator?): ProcessHandler {
        return OSProcessHandler(commandLine)
    }

    @Throws(ExecutionException::class)
    protected open fun configureCommandLine(commandLine: GeneralCommandLine, debugPort: Int) {
        // A missing effective exe path aborts the start; the path goes through correctExePath, and
        // the working directory is set only when the configuration provides one.
        val exePath = configuration.effectiveExePath ?: throw ExecutionException(JSDebuggerBundle.message("error.message.exe.path.not.specified"))
        commandLine.setExePath(configuration.correctExePath(exePath))

        val workingDirectory = configuration.effectiveWorkingDirectory
        if (workingDirectory != null) {
            commandLine.withWorkDirectory(workingDirectory)
        }
    }
}
