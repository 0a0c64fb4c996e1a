/*
 * Reads the Docker Compose version by running its version command with --short. getVersion builds
 * the command and hands it to runCommand, which starts the process and captures its output,
 * optionally under a progress indicator. getVersion then returns the trimmed stdout, or turns
 * blank output, a timeout or a nonzero exit into an ExecutionException with a localized message.
 */
package com.intellij.docker.cli

import com.intellij.docker.compose.cli.DockerComposeCliUtil
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import java.io.IOException

class DockerComposeCli private constructor() {
  companion object {
    private const val VERSION_COMMAND = "version"
    private const val SHORT_FLAG = "--short"
    private val LOG = Logger.getInstance(com.intellij.docker.cli.DockerComposeCli::class.java)

    @JvmStatic
    @Throws(ExecutionException::class)
    fun getVersion(indicator: ProgressIndicator? = null): String {
      val cmd = DockerComposeCliUtil.createDockerComposeCommandline().withParameters(VERSION_COMMAND, SHORT_FLAG)
      val processOutput = runCommand(indicator, cmd)
      // Success needs both exit code 0 and no timeout. A timed-out run falls to the timeout branch
      // whatever its exit code.
      if (processOutput.getExitCode() == 0 && !processOutput.isTimeout) {
        val stdout = processOutput.stdout
        if (stdout.isBlank()) {
          throw ExecutionException(DockerBundle.message("DockerComposeCli.error.cant.find.version.in.output", stdout))
        }
        else {
          return stdout.trim()
        }
      }
      else if (processOutput.isTimeout) {
        // stderr goes only to the debug log; the thrown message does not include it.
        LOG.debug(processOutput.stderr + "\nTimed out")
        throw ExecutionException(DockerBundle.message("DockerComposeCli.error.version.command.time.out"))
      }
      else {
        LOG.debug(processOutput.stderr + "\nExit code " + processOutput.exitCode)
        throw ExecutionException(DockerBundle.message("DockerComposeCli.error.version.command.nonzero.exit.code", processOutput.exitCode))
      }
    }

    @JvmStatic
    @Throws(ExecutionException::class)
    private fun runCommand(indicator: ProgressIndicator?, cmd: GeneralCommandLine): ProcessOutput {
      val subprocessBuilder = ProcessBuilder()
      // Only the argument list is taken from cmd. The builder gets no environment or working
      // directory of its own.
      subprocessBuilder.command(cmd.getCommandLineList(null))
      val subprocess: Process
      try {
        subprocess = subprocessBuilder.start()
      }
      catch (e: IOException) {
        // Start failures such as a missing executable surface as ExecutionException, matching the
        // declared throws.
        throw ExecutionException(e)
      }
      val process = CapturingProcessHandler(subprocess, cmd.charset, cmd.getCommandLineString())
      // With an indicator, the run is tied to that indicator; without one, runProcess blocks until
      // the process ends.
      if (indicator != null) {
        return process.runProcessWithProgressIndicator(indicator)
      }
      else {
        return process.runProcess()
      }
    }
  }
}
