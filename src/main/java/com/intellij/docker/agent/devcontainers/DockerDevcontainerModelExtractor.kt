/*
 * Fetches a devcontainer definition from a remote git repository into a new temporary folder with
 * a shallow sparse checkout, then parses it and works out the build context and compose file
 * paths. extract runs the steps in order: git init, adding the remote and enabling sparse
 * checkout, then extractFileFromGitRepo, which changes the sparse pattern list and pulls again for
 * each file it needs. Each git call goes through the Cli.git extension, and nullizeExitCode turns
 * a non-zero exit into an early null return. Each null return first deletes the temporary folder;
 * progress and errors are printed to the terminal pipe.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.terminal.pipe.printlnSuccess
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class DockerDevcontainerModelExtractor(
  private val gitUrl: String,
  private val gitBranch: String,
  private val processEnvs: Map<String, String>,
  private val cli: Cli,
) {
  /**
   * workingDir is the checked-out .devcontainer folder when one exists, otherwise the temporary
   * root; remoteContextDir and composeFiles stay null when they do not apply.
   */
  data class Result(val workingDir: File, val model: DevcontainerJsonModel, val remoteContextDir: String?, val composeFiles: List<String>?)

  suspend fun extract(pipe: DockerTerminalPipe.WithTty): Result? {
    pipe.printlnSystem(DockerAgentBundle.message("DockerDevcontainerModelExtractor.creating.temporary.folder"))
    val tempDir = withContext(Dispatchers.IO, DockerDevcontainerModelExtractorExtractTempDirClosure()).toFile()
    pipe.printlnSuccess(DockerAgentBundle.message("DockerDevcontainerModelExtractor.temporary.folder.created", tempDir.path))
    pipe.printlnSystem(DockerAgentBundle.message("DockerDevcontainerModelExtractor.extract.devcontainer.model.from.repository"))
    /**
     * Setting init.defaultBranch makes the local branch carry the same name as the branch pulled
     * later.
     */
    val exitInit = cli.git("-c init.defaultBranch=$gitBranch init", tempDir, processEnvs, pipe)
    exitInit.nullizeExitCode() ?: return null.also { tempDir.deleteRecursively() }
    val exitRemote = cli.git("remote add origin $gitUrl", tempDir, processEnvs, pipe)
    exitRemote.nullizeExitCode() ?: return null.also { tempDir.deleteRecursively() }
    val exitSetSparse = cli.git("config core.sparsecheckout true", tempDir, processEnvs, pipe)
    exitSetSparse.nullizeExitCode() ?: return null.also { tempDir.deleteRecursively() }

    pipe.println()
    /**
     * Passing true uses "sparse-checkout set", which replaces the pattern list with only this
     * folder; later calls use "add" and keep earlier patterns.
     */
    val devcontainerFolder = extractFileFromGitRepo(pipe, tempDir, ".devcontainer", true)
    // Fall back to a root-level .devcontainer.json only when there is no .devcontainer folder
    val modelFile = if (devcontainerFolder != null) {
      devcontainerFolder.listFiles { f -> f.name == "devcontainer.json" }?.firstOrNull()
    }
    else {
      extractFileFromGitRepo(pipe, tempDir, ".devcontainer.json")
    }
    pipe.println()
    if (modelFile == null) {
      pipe.printlnError(DockerAgentBundle.message("DockerDevcontainerModelExtractor.can.not.find.file", ".devcontainer"))
      tempDir.deleteRecursively()
      return null
    }

    val model = runCatching {
      DevcontainerJsonModel.fromString(modelFile.readText())
    }.onFailure {
      pipe.printlnError(DockerAgentBundle.message("DockerDevcontainerModelExtractor.can.not.parse.file", ".devcontainer"))
      logger.error(it.message, it)
    }.getOrNull() ?: return null.also { tempDir.deleteRecursively() }

    pipe.printlnSuccess(DockerAgentBundle.message("DockerDevcontainerModelExtractor.model.successfully.extracted"))
    /**
     * An image means nothing is built; otherwise a top-level dockerFile wins over
     * build.dockerfile, then the first compose file, e.g. no image and build.dockerfile
     * "Dockerfile" gives "Dockerfile".
     */
    val buildFileName = when {
      model.image != null -> null
      model.dockerFile != null -> model.dockerFile
      model.build?.dockerfile != null -> model.build?.dockerfile
      else -> model.dockerComposeFiles?.getOrNull(0)
    }

    /**
     * A context is set only with a .devcontainer folder and a build path not starting with "../":
     * "Dockerfile" gives ".devcontainer", while "../Dockerfile" gives null.
     */
    val contextDirPath = when {
      buildFileName == null -> null
      devcontainerFolder != null -> when {
        listOf("../").any(buildFileName::startsWith) -> null
        else -> ".devcontainer"
      }
      else -> null
    }
    /**
     * Each compose file is fetched by its own sparse add and pull; with context ".devcontainer",
     * "compose.yml" is fetched as ".devcontainer/compose.yml", and without one "../compose.yml"
     * becomes "compose.yml". Files that fail to fetch are dropped by mapNotNull.
     */
    val composeFiles = model.dockerComposeFiles?.mapNotNull { composeFileName ->
      extractFileFromGitRepo(pipe, tempDir, contextDirPath
        ?.let { "$it/$composeFileName" }
        ?: composeFileName.removePrefix("../").removePrefix("./"), false)?.path
    }
    return Result(
      devcontainerFolder ?: tempDir,
      model,
      contextDirPath,
      composeFiles
    )
  }

  /**
   * The leading slash anchors the pattern to the repository root; the result is the local file, or
   * null if either git call fails or the path does not exist after the pull.
   */
  private suspend fun extractFileFromGitRepo(pipe: DockerTerminalPipe.WithTty, tempDir: File, fileName: String, sparseSet: Boolean = false): File? {
    val exitSparse = cli.git("sparse-checkout ${if (sparseSet) "set" else "add"} /$fileName", tempDir, processEnvs, pipe)
    exitSparse.nullizeExitCode() ?: return null
    val exitPull = cli.git("pull --depth=1 origin $gitBranch", tempDir, processEnvs, pipe)
    exitPull.nullizeExitCode() ?: return null
    return tempDir.resolve(fileName).takeIf { it.exists() }
  }

  companion object {
    private val logger: Logger = LoggerFactory.getLogger(DockerDevcontainerModelExtractor::class.java)
  }
}

// Keeps only a successful (zero) exit code, otherwise null
private fun Int.nullizeExitCode(): Int? = takeIf { it == 0 }

/**
 * Runs a git command, echoing it to the pipe first and reporting a non-zero exit code as an error;
 * the exit code is returned either way.
 */
private suspend fun Cli.git(command: String, workingDir: File, envs: Map<String, String>, pipe: DockerTerminalPipe.WithTty): Int {
  // The command is echoed with the executable path in front, before running.
  pipe.printlnSystem("$exePath $command")
  return withContext(Dispatchers.IO) {
    // The command is split on single spaces, so an argument containing a space cannot be passed.
    val process = execAsync(command.split(" "), envs, pipe::print, pipe::print, workingDirectory = workingDir.path) { it }
    val result = process.await()
    if (result != 0) {
      pipe.printlnError(DockerAgentBundle.message("DockerDevcontainerModelExtractor.process.failed.with.non.zero.exit.code", result))
    }
    result
  }
}
