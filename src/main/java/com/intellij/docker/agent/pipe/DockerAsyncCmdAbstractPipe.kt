/*
 * Base for terminal pipes driven by an asynchronous Docker command. start builds the command from
 * cmd(), runs it with the callback from callback(), and closes the command object once exec
 * returns; frames then arrive later on the callback. The callback forwards output to the terminal
 * channel and, on start, publishes a hook through which the pipe can close it, so closing either
 * side closes the other.
 */
package com.intellij.docker.agent.pipe

import com.github.dockerjava.api.command.AsyncDockerCmd
import com.github.dockerjava.api.model.Frame
import com.github.dockerjava.api.model.StreamType
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.progress.AgentResultCallbackTemplate
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe

import java.io.Closeable
import java.io.IOException

import kotlinx.coroutines.channels.trySendBlocking

import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class DockerAsyncCmdAbstractPipe<CMD_T : AsyncDockerCmd<CMD_T, Frame>>(protected val context: DockerAgentContext) : DockerTerminalPipe.WithTty() {
  companion object {
    private val logger: Logger = LoggerFactory.getLogger(DockerAsyncCmdAbstractPipe::class.java)
  }

  /**
   * Written by the callback's onStart and read by close on another thread; while it is still null,
   * close only shuts the pipe itself.
   */
  @Volatile
  private var myCloseFunction: (() -> Unit)? = null

  fun start(): DockerTerminalPipe {
    cmd().use { cmd ->
      cmd.exec(callback())
    }
    return this
  }

  protected abstract fun cmd(): CMD_T

  protected abstract fun callback(): AgentResultCallbackTemplate.Adapter<Frame>

  final override fun close() {
    myCloseFunction?.invoke()
    super.close()
  }

  protected open inner class MyDockerResultCallback : AgentResultCallbackTemplate.Adapter<Frame>() {

    protected open fun beforeStart() {
    }

    protected open fun beforeClose() {
      setShowCursor(false)
      printSystem(DockerAgentBundle.message("DockerAsyncCmdAbstractPipe.disconnected.from.container"))
    }

    final override fun onStart(stream: Closeable?) {
      beforeStart()
      myCloseFunction = {
        super.close()
      }
      super.onStart(stream)
    }

    override fun onNext(frame: Frame?) {
      if (frame != null) {
        // terminal works only with EOL as \r\n
        val string = String(frame.payload).replace("\n", "\r\n")
        val payload = string.toByteArray()
        try {
          when (frame.streamType) {
            // trySendBlocking blocks the callback thread while the channel is full rather than
            // dropping output; any other stream type is only logged.
            StreamType.STDOUT, StreamType.RAW, StreamType.STDERR -> outToTerminalChannel.trySendBlocking(payload)
            else -> LoggerFactory.getLogger(MyDockerResultCallback::class.java).error("unknown stream type:${frame.streamType}")
          }
        }
        catch (e: IOException) {
          onError(e)
        }
      }
    }

    @Throws(IOException::class)
    final override fun close() {
      // The disconnect notice is printed before the stream is released; the owning pipe is closed
      // last, and that also invokes the hook set in onStart.
      beforeClose()
      super.close()
      this@DockerAsyncCmdAbstractPipe.close()
    }
  }
}
