package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

// Keeps only a successful (zero) exit code, otherwise null
private fun Int.nullizeExitCode(): Int? = takeIf { it == 0 }

/**
 * Runs a git command, echoing it to the pipe first and reporting a non-zero exit code as an error;
 * the exit code is returned either way.
 */
private suspend fun Cli.git(command: String, workingDir: File, envs: Map<String, String>, pipe: DockerTerminalPipe.WithTty): Int {
  pipe.printlnSystem("$exePath $command")
  return withContext(Dispatchers.IO) {
    // The command is split on single spaces, so an argument containing a space cannot be passed.
    val process = execAsync(command.split(" "), envs, pipe::print, pipe::print, workingDir = workingDir.path) { it }
    val result = process.await()
    if (result != 0) {
      pipe.printlnError(DockerAgentBundle.message("DockerDevcontainerModelExtractor.process.failed.with.non.zero.exit.code", result))
    }
    result
  }
}
