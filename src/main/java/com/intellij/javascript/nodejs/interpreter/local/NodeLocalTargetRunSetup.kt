/*
 * Prepares Node.js launches on the local machine. It fills in the interpreter executable and
 * pseudo-terminal options on the command line, and turns the pass-parent-environment flag into the
 * local request's parent environment type. It also puts the interpreter's directory in front of
 * PATH. The companion helper supplies the starting PATH, preferring a value already set on the
 * builder over the inherited environment.
 */
package com.intellij.javascript.nodejs.interpreter.local

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.target.TargetedCommandLineBuilder
import com.intellij.execution.target.local.LocalTargetEnvironmentRequest
import com.intellij.execution.target.local.LocalTargetPtyOptions
import com.intellij.javascript.nodejs.NodeCommandLineUtil
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.interpreter.NodeTargetRunSetup
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.EnvironmentUtil

class NodeLocalTargetRunSetup(private val interpreter: NodeJsLocalInterpreter, override val request: LocalTargetEnvironmentRequest)
    : NodeTargetRunSetup(request, null) {

    override fun configureCommandLine(targetRun: NodeTargetRun) {
        val commandLineBuilder = targetRun.commandLineBuilder
        // An executable already set on the run is kept, so the interpreter path is only a
        // fallback.
        if (!targetRun.isExePathDefined()) {
            val interpreterSystemDependentPath = interpreter.interpreterSystemDependentPath
            commandLineBuilder.setExePath(interpreterSystemDependentPath)
        }
        val ptyOptions = targetRun.options.ptyOptions
        // Pty options are converted to their local form only when the run asked for them.
        if (ptyOptions != null) {
            commandLineBuilder.setPtyOptions(LocalTargetPtyOptions(ptyOptions))
        }
    }

    override fun configureEnvironment(commandLineBuilder: TargetedCommandLineBuilder, envData: EnvironmentVariablesData) {
        // The base configuration runs first. Then the parent environment is set to CONSOLE when
        // parent variables are passed, and to NONE otherwise.
        super.configureEnvironment(commandLineBuilder, envData)
        request.setParentEnvironmentType(
            if (envData.isPassParentEnvs) GeneralCommandLine.ParentEnvironmentType.CONSOLE else GeneralCommandLine.ParentEnvironmentType.NONE
        )
    }

    override fun prependNodeDirToPATH(commandLineBuilder: TargetedCommandLineBuilder, envData: EnvironmentVariablesData) {
        // The first lambda supplies the current PATH, which may be null. The second lambda writes
        // the combined value back to the builder as PATH.
        NodeCommandLineUtil.prependNodeDirToPATH(
            { getPathEnvVarValue(commandLineBuilder, envData) },
            { pathEnvVarValue -> commandLineBuilder.addEnvironmentVariable("PATH", pathEnvVarValue) },
            interpreter
        )
    }

    companion object {
        fun getPathEnvVarValue(commandLineBuilder: TargetedCommandLineBuilder, envData: EnvironmentVariablesData): String? {
            // A PATH already set on the builder wins. Next comes the inherited PATH when parent
            // variables are passed. Otherwise the result is null.
            val existingValue = commandLineBuilder.getEnvironmentVariable("PATH")
            if (existingValue != null) {
                return try {
                    NodeTargetRun.getConstantTargetValue(existingValue)
                }
                catch (e: Exception) {
                    // A PATH value that cannot be resolved to a constant is logged as an error and
                    // treated as absent, so null is returned instead of the exception.
                    Logger.getInstance(NodeLocalTargetRunSetup::class.java).error("Cannot resolve PATH environment variable", e)
                    null
                }
            }
            else if (envData.isPassParentEnvs) {
                return EnvironmentUtil.getValue("PATH")
            }
            return null
        }
    }
}
