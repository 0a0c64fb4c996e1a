package com.intellij.docker.remote.run.runtime

import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime
import com.intellij.remote.RemoteProcess
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.CompletableFuture

/**
 * The process of a started container, read and written through its attach pipe; it ends when the container exits.
 */
class DockerExecProcess private constructor(private val container: RemoteDockerApplicationRuntime,
                                            private val pipe: DockerTerminalPipe,
                                            private val exitCode: CompletableFuture<Int>) : RemoteProcess() {
  override fun getOutputStream(): OutputStream = pipe.terminalInput

  /**
   * Both the container's output and its errors come through the one attach pipe.
   */
  override fun getInputStream(): InputStream = pipe.terminalOutput

  override fun getErrorStream(): InputStream = InputStream.nullInputStream()

  override fun waitFor(): Int = exitCode.get()

  override fun exitValue(): Int {
    if (!exitCode.isDone) throw IllegalThreadStateException("Container ${container.containerId} is still running")
    return exitCode.get()
  }

  override fun destroy() {
    container.agentContainer.killContainer()
  }

  companion object Factory {
    /**
     * Attaches to the started [container]. [withTty] is what the container was created with; the attach pipe
     * carries its output either way.
     */
    @JvmStatic
    fun newProcess(container: RemoteDockerApplicationRuntime, withTty: Boolean): RemoteProcess {
      val pipe = container.agentContainer.attach().get()
      return DockerExecProcess(container, pipe, container.agentContainer.waitForExit().whenComplete { _, _ -> pipe.close() })
    }
  }
}
