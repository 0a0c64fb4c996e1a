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

class DockerCliImageBuilder(private val cli: Cli,
                            private val args: List<String>,
                            private val envs: Map<String, String> = emptyMap(),
                            private val workingDirectory: String? = null) : DockerImageBuilder {
  override suspend fun build(): DockerImageBuilderResult {
    // Without a printer in the context there is no pipe, so output, input and resize handling all
    // do nothing.
    val printer = coroutineContext[DockerAgentDeployment.DeployTtyPrinterKey]
    val buildAgentLogTtyPipe: DockerTerminalPipe.WithTty? = printer?.pipe

    return coroutineScope {
      // With no pipe, the process gets a 100x40 PTY.
      val sizeCols = buildAgentLogTtyPipe?.getTerminalColumns() ?: 100
      val size = Cli.PtyOptions(sizeCols, buildAgentLogTtyPipe?.getTerminalRows() ?: 40)
      val process = cli.execAsyncWithResult(
        args = args,
        envs = envs,
        stdErrListener = { line ->
          buildAgentLogTtyPipe?.printError(line)
        },
        stdOutListener = { line ->
          buildAgentLogTtyPipe?.print(line)
        },
        // hide the terminal cursor once the process reports back
        { _: Int ->
          buildAgentLogTtyPipe?.setShowCursor(false)
        },
        workingDirectory = workingDirectory,
        size = size
      )

      val transferInputJob = async {
        buildAgentLogTtyPipe?.transferTerminalInputTo(process.processInput)
      }

      val listenTerminalResizingJob = async {
        buildAgentLogTtyPipe?.listenTerminalResizing {
          setWinSizeIfPty(process.process, it.columns, it.row)
        }
      }

      val result = withContext(Dispatchers.IO) {
        try {
          process.await()
        } finally {
          // coroutineScope waits for its children, so these jobs are cancelled even when await
          // throws or is cancelled; otherwise build would not return until they finished on their
          // own.
          transferInputJob.cancelAndJoin()
          listenTerminalResizingJob.cancelAndJoin()
        }
      }

      // A nonzero exit throws before any image id or tag is parsed.
      if (result.getExitCode() != 0) {
        throw ApiTaskException(
          DockerAgentBundle.message("DockerCliImageBuilder.image.build.failed.message", result.getExitCode())
        )
      }
      // Stdout is searched first and stderr only as a fallback; either result may be null.
      val imageId = extractImageIdFromStdOut(result.getStdOut()) ?: extractImageIdFromStdOut(result.getStdErr())
      val imageTag = extractImageTagFromStdOut(result.getStdOut()) ?: extractImageTagFromStdOut(result.getStdErr())

      DockerImageBuilderResult(imageId = imageId, imageTag = imageTag)
    }
  }
}
