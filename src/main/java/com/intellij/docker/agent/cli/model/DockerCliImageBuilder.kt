/*
 * Runs a docker image build as a CLI process, streams its output to the deployment's TTY pipe when
 * the coroutine context holds one, and parses the captured output for the image id and tag. While
 * the process runs, terminal input goes to the process and resize events go to its pty. Both
 * helper jobs are cancelled when the process ends. A nonzero exit code raises ApiTaskException. A
 * separate extension turns a deployment config into build arguments.
 */
package com.intellij.docker.agent.cli.model

import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgentDeployment
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.progress.DockerImageBuilder
import com.intellij.docker.agent.progress.DockerImageBuilderResult
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.setWinSizeIfPty
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import com.intellij.docker.agent.DockerAgentDeploymentConfig

class DockerCliImageBuilder(private val cli: Cli,
                            private val args: List<String>,
                            private val envs: Map<String, String> = emptyMap(),
                            private val workingDirectory: String? = null) : DockerImageBuilder {
  override suspend fun build(): DockerImageBuilderResult {
    val printer = coroutineContext[DockerAgentDeployment.DeployTtyPrinterKey]
    val buildAgentLogTtyPipe: DockerTerminalPipe.WithTty? = printer?.pipe

    return coroutineScope {
      // Without a TTY pipe the pty still gets a 100 by 40 size, and the output listeners do
      // nothing.
      val sizeCols = buildAgentLogTtyPipe?.terminalColumns ?: 100
      val size = Cli.PtyOptions(sizeCols, buildAgentLogTtyPipe?.terminalRows ?: 40)
      val process = cli.execAsyncWithResult(
        args = args,
        env = envs,
        stderrListener = { line ->
          buildAgentLogTtyPipe?.printError(line)
        },
        stdoutListener = { line ->
          buildAgentLogTtyPipe?.print(line)
        },
        // hide the terminal cursor once the process reports back
        exitListener = { _: Int ->
          buildAgentLogTtyPipe?.setShowCursor(false)
        },
        workingDirectory = workingDirectory,
        options = size
      )

      // Both jobs are children of coroutineScope, so the scope cannot return until they finish.
      // They finish only when they are cancelled below.
      val transferInputJob = async {
        buildAgentLogTtyPipe?.transferTerminalInputTo(process.processInput)
      }

      val listenTerminalResizingJob = async {
        buildAgentLogTtyPipe?.listenTerminalResizing {
          setWinSizeIfPty(process.process, it.columns, it.row)
        }
      }

      // The finally block stops the helper jobs even when the await fails or is cancelled. Without
      // it, the build could hang after the process exits.
      val result = withContext(Dispatchers.IO) {
        try {
          process.await()
        } finally {
          transferInputJob.cancelAndJoin()
          listenTerminalResizingJob.cancelAndJoin()
        }
      }

      if (result.getExitCode() != 0) {
        throw ApiTaskException(
          DockerAgentBundle.message("DockerCliImageBuilder.image.build.failed.message", result.getExitCode())
        )
      }
      // stdout is searched first, then stderr. Either value may stay null, and the result still
      // carries it.
      val imageId = result.getStdOut().extractImageIdFromStdOut() ?: result.getStdErr().extractImageIdFromStdOut()
      val imageTag = result.getStdOut().extractImageTagFromStdOut() ?: result.getStdErr().extractImageTagFromStdOut()

      DockerImageBuilderResult(imageId = imageId, imageTag = imageTag)
    }
  }
}

/**
 * Returns the last element starting with prefix, with the prefix cut off, or null if none matches.
 */
private fun List<String>.lastOrNullWithPrefixWithoutPrefix(prefix: String) = findLast { it.startsWith(prefix) }?.removePrefix(prefix)

private fun List<String>.firstOrNullWithPrefixWithoutPrefix(prefix: String) = find { it.startsWith(prefix) }?.removePrefix(prefix)

fun DockerAgentDeploymentConfig.imageBuildArgs(gitUrl: String? = null): List<String> {
  val customBuildOptions = this.customBuildOptions ?: emptyArray()
  // Options that fail validation are dropped instead of failing the build
  val buildOptions = if (customBuildOptions.isEmpty()) null
  else runCatching {
    // TODO: when BuildKit is not available, try to validate commandLine with old validator
    DockerBuildCliValidator().also { validator ->
      validator.enableBuildKit(true)
    }.tryValidateCliOptions(customBuildOptions)
  }.getOrNull()

  return DockerBuildCliBuilder()
    .setDockerFile(this.file?.path)
    .setContextDirectory(this.customContextFolder?.path)
    .setCustomBuildOptions(buildOptions)
    .addImageTags(this.imageTags ?: arrayOf())
    .setGitUrl(gitUrl)
    .addBuildArgs(this.buildArgs?.map { it.name to it.value } ?: emptyList())
    .build()
}

private const val TAG_PREFIX = "docker.io/library/"

/**
 * The chunks are joined with no separator and then split on newlines, so a line split across
 * chunks is rejoined. This relies on each chunk keeping its own newline.
 */
internal fun List<String>.extractImageTagFromStdOut(): String? {
  val stdOutStr = joinToString("").split("\n")
  val line1 = stdOutStr.findLast { it.contains("naming to") }
  // For a line like "#8 naming to docker.io/library/myapp done", the token
  // "docker.io/library/myapp" becomes "myapp" and then "myapp:latest". A name with no such prefix
  // yields null here.
  val lineWithImageTag = line1
    ?.split(" ")?.firstOrNullWithPrefixWithoutPrefix(TAG_PREFIX)
    ?.let { if (it.contains(":")) it else "$it:latest" }
  // Falls back to the output form "Successfully tagged myapp:1.0", which gives "myapp:1.0" after
  // trimming.
  return lineWithImageTag ?: stdOutStr.lastOrNullWithPrefixWithoutPrefix("Successfully tagged")?.trim()
}

// Return first 12 characters of the image id.
private const val SHA256 = "sha256:"

private const val SHORT_ID_LENGTH = 12

internal fun List<String>.extractImageIdFromStdOut(): String? {
  val stdOutStr = joinToString("").split("\n")
  // || Legacy buildkit writes "writing image sha256:"
  // #6 writing image sha256:cf523db66cd88e8575bf8588715c997a263e1bfed08ee6e51eb771586648ebf0 done
  // #6 sha256:069009ff25f4cf1b367d267aa0ac860bb8c4b44d82d234a74e5b4bbf4de87632 0.6s done
  val line2 = stdOutStr.findLast { it.contains("writing image") }
  // Takes the token after "sha256:" on the last "writing image" line. Otherwise it takes the text
  // after "Successfully built".
  val lineWithImageId = line2?.split(" ")?.firstOrNullWithPrefixWithoutPrefix(SHA256)
                          ?.trim()
                        ?: stdOutStr.lastOrNullWithPrefixWithoutPrefix("Successfully built")?.trim()
  // Keeps only the first 12 characters of the id, the short form docker prints.
  return lineWithImageId?.substring(0, SHORT_ID_LENGTH)
}
