/*
 * Connects Docker attach and exec sessions to Java pipes and futures. attach feeds the container's
 * stdin from a pipe the caller writes to, splits the container's output frames into separate
 * stdout and stderr pipes, and signals the end of the session through a future. The stream-based
 * exec builds on doExec. doExec creates an exec instance and passes each frame's payload, decoded
 * as UTF-8, to an output or error consumer. When the callback closes, doExec inspects the exec to
 * read its exit code and completes a future with it. Frames of any other stream type raise
 * IllegalStateException.
 */
package com.intellij.docker.agent.remote

import com.github.dockerjava.api.async.ResultCallback
import com.github.dockerjava.api.model.Frame
import com.github.dockerjava.api.model.StreamType
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.util.createExecCmd
import java.util.concurrent.CompletableFuture
import java.util.function.Consumer
import org.jetbrains.annotations.ApiStatus
import org.slf4j.LoggerFactory

@ApiStatus.Internal
fun DockerAgent.attach(containerId: String): DockerAttachResult {

  // The attach command reads from stdin, and stdinResult is the connected writer returned to the
  // caller, so bytes the caller writes reach the container.
  val stdin = FixedPipedInputStream()
  val stdinResult = FixedPipedOutputStream(stdin)
  // In each output pair, the callback writes into the output stream and the caller reads the
  // connected input stream.
  val stdoutResult = FixedPipedInputStream()
  val stdout = FixedPipedOutputStream(stdoutResult)
  val stderrResult = FixedPipedInputStream()
  val stderr = FixedPipedOutputStream(stderrResult)

  // Completes normally when the callback closes, including after an error, or when starting the
  // attach throws.
  val closePromise = CompletableFuture<Unit>()

  try {
    dockerClient.attachContainerCmd(containerId).withFollowStream(true).withStdErr(true).withStdOut(true).withStdIn(stdin)
      .use { cmd ->
        cmd.exec(object : ResultCallback.Adapter<Frame?>() {
          override fun onNext(frame: Frame?) {
            frame ?: return
            when (frame.streamType) {
              // RAW frames are treated as standard output.
              StreamType.STDOUT, StreamType.RAW -> stdout.write(frame.payload)
              StreamType.STDERR -> stderr.write(frame.payload)
              else -> throwUnknownStreamTypeException(frame.streamType)
            }
          }

          // Errors are not passed on; they only close the pipes, so readers see end of stream and
          // closePromise completes normally.
          override fun onError(throwable: Throwable?) {
            close()
          }

          override fun close() {
            closePromise.complete(Unit)
            // If one close throws, the closes after it in this block are skipped and the exception
            // is dropped.
            runCatching {
              stdout.close()
              stderr.close()
              stdinResult.close()
            }
            super.close()
          }
        })
      }
  }
  catch (e: Exception) {
    // Completing here releases anyone waiting on closePromise even though no result is returned.
    closePromise.complete(Unit)
    throw e
  }
  return DockerAttachResult(stdinResult, stdoutResult, stderrResult, closePromise)
}

@ApiStatus.Internal
@JvmOverloads
fun DockerAgent.exec(
  containerId: String,
  command: Array<String>,
  withPty: Boolean = false,
  workingDir: String? = null,
  envVars: List<String> = emptyList(),
  onOutput: Consumer<String>,
  onError: Consumer<String>,
): CompletableFuture<Int> = doExec(containerId,
                                   command,
                                   withPty,
                                   workingDir,
                                   envVars,
                                   onOutput,
                                   onError)

@ApiStatus.Internal
@JvmOverloads
fun DockerAgent.exec(
  containerId: String,
  command: Array<String>,
  withPty: Boolean = false,
  redirectErrorStream: Boolean = false,
  workingDir: String? = null,
  envVars: List<String> = emptyList(),
): DockerExecResult {

  val stdoutResult = FixedPipedInputStream()
  val stdout = FixedPipedOutputStream(stdoutResult)
  val stderrResult = FixedPipedInputStream()
  val stderr = FixedPipedOutputStream(stderrResult)

  // With redirectErrorStream set, error text also goes to the stdout pipe, and the stderr pipe
  // only ever reports end of stream.
  val exitCode = doExec(containerId,
                        command,
                        withPty,
                        workingDir,
                        envVars,
                        { stdout.write(it.toByteArray(Charsets.UTF_8)) },
                        { if (redirectErrorStream) stdout.write(it.toByteArray(Charsets.UTF_8))
                        else stderr.write(it.toByteArray(Charsets.UTF_8)) })

  // The output pipes are closed once the exec completes, normally or exceptionally, so readers see
  // end of stream.
  exitCode.whenComplete { _, _ ->
    stdout.close()
    stderr.close()
  }

  return DockerExecResult(stdoutResult, stderrResult, exitCode)
}


private fun DockerAgent.doExec(containerId: String,
                               command: Array<String>,
                               withPty: Boolean = false,
                               workingDir: String? = null,
                               envVars: List<String> = emptyList(),
                               onOutput: Consumer<String>,
                               onError: Consumer<String>): CompletableFuture<Int> {

  // The same exec ID is used to start the command and later to inspect its exit code.
  val execID = createExecCmd(containerId, withPty, command, workingDir, envVars)
  val promise = CompletableFuture<Int>()

  try {
    dockerClient.execStartCmd(execID).withDetach(false).withTty(withPty).use { cmd ->
      cmd.exec(object : ResultCallback.Adapter<Frame?>() {
        override fun onNext(frame: Frame?) {
          frame ?: return
          when (frame.streamType) {
            StreamType.STDOUT, StreamType.RAW -> onOutput.accept(String(frame.payload, Charsets.UTF_8))
            StreamType.STDERR -> onError.accept(String(frame.payload, Charsets.UTF_8))
            else -> throwUnknownStreamTypeException(frame.streamType)
          }
        }

        // The exceptional completion comes first, so the complete call made later in close cannot
        // overwrite it.
        override fun onError(throwable: Throwable?) {
          try {
            promise.completeExceptionally(throwable)
          }
          finally {
            close()
          }
        }

        override fun close() {
          try {
            // A missing exit code becomes -1, and an exit code of 0 yields 0. A value outside the
            // Int range makes toIntExact throw, which the catch below turns into an exceptional
            // completion.
            promise.complete(Math.toIntExact(dockerClient.inspectExecCmd(execID).exec().exitCodeLong ?: -1L))
          }
          catch (e: Exception) {
            LoggerFactory.getLogger(DockerAgent::class.java).warn("Failed to complete promise", e)
            promise.completeExceptionally(e)
          }
        }
      })
    }
  }
  catch (e: Exception) {
    // Failures while starting are reported through the future rather than thrown, unlike attach.
    promise.completeExceptionally(e)
  }

  return promise
}

/**
 * The Unit return type lets this call stand as a when branch beside the write and accept calls.
 */
private fun throwUnknownStreamTypeException(streamType: StreamType): Unit = throw IllegalStateException("Unknown stream type: $streamType")
