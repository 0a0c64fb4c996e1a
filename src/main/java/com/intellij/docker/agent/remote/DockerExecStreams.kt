package com.intellij.docker.agent.remote

import com.intellij.docker.agent.DockerAgent
import org.jetbrains.annotations.ApiStatus
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.concurrent.CompletableFuture

/**
 * The streams of a process attached in a container: write to [stdin], read [stdout] and [stderr];
 * [closed] completes when the attachment ends.
 */
class DockerAttachResult(val stdin: OutputStream, val stdout: InputStream, val stderr: InputStream, val closed: CompletableFuture<Unit>)

/**
 * The output streams of a command run in a container and its exit code.
 */
class DockerExecResult(val stdout: InputStream, val stderr: InputStream, val exitCode: CompletableFuture<Int>)

/**
 * The JDK's piped stream with a buffer large enough for container output, whose reader does not
 * fail when the writing thread has ended: it reads what is left and then end of stream.
 */
class FixedPipedInputStream : PipedInputStream(PIPE_SIZE) {
  @Synchronized
  override fun read(): Int = try {
    super.read()
  }
  catch (e: IOException) {
    if (e.message == "Write end dead" || e.message == "Pipe broken") -1 else throw e
  }

  companion object {
    private const val PIPE_SIZE = 64 * 1024
  }
}

/**
 * The writing end of a [FixedPipedInputStream]; each write is flushed so the reader sees it at once.
 */
class FixedPipedOutputStream(sink: FixedPipedInputStream) : PipedOutputStream(sink) {
  override fun write(b: ByteArray, off: Int, len: Int) {
    super.write(b, off, len)
    flush()
  }
}

/**
 * Runs [command] in the container without a terminal.
 */
@ApiStatus.Internal
fun DockerAgent.exec(containerId: String, vararg command: String): DockerExecResult =
  exec(containerId, arrayOf(*command), withPty = false, redirectErrorStream = false)
