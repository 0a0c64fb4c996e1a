/*
 * Connects a terminal to a process through coroutine channels. Bytes written to terminalInput pass
 * through a forwarding coroutine into stdin for the process and into a shared flow, which
 * transferTerminalInputTo copies to a stream. Subclasses feed process output into
 * outToTerminalChannel, which is read through terminalOutput.
 */
package com.intellij.docker.agent.terminal.pipe

import com.intellij.util.channel.ChannelInputStream
import com.intellij.util.channel.ChannelOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.coroutines.EmptyCoroutineContext

abstract class SimpleTerminalPipe : DockerBasePipe {
  private val myScope = CoroutineScope(EmptyCoroutineContext)
  protected val outToTerminalChannel = Channel<ByteArray>(Channel.BUFFERED)
  /**
   * Rendezvous channel: each terminal write suspends until the forwarder takes it.
   */
  private val myTerminalInputChannel = Channel<ByteArray>()
  private val mySendToProcessChannel = Channel<ByteArray>()
  protected val stdin: InputStream = ChannelInputStream(mySendToProcessChannel)
  /**
   * With no replay or buffer, emitted input reaches only collectors active at that moment, so
   * input arriving before transferTerminalInputTo collects is dropped.
   */
  private val myTerminalInputFlow = MutableSharedFlow<ByteArray>()

  @Volatile
  private var myIsClosed = false
  override fun isClosed() = myIsClosed

  init {
    // Forward everything typed in the terminal to the process and to the input flow collectors
    myScope.launch {
      myTerminalInputChannel.consumeEach {
        mySendToProcessChannel.send(it)
        myTerminalInputFlow.emit(it)
      }
    }
  }

  override fun close() {
    myIsClosed = true
    // Cancelling first stops the forwarder before the channels behind the streams are closed.
    myScope.cancel()
    terminalInput.close()
    terminalOutput.close()
    stdin.close()
  }

  val terminalInput: OutputStream = ChannelOutputStream(myTerminalInputChannel)
  val terminalOutput: InputStream = ChannelInputStream(outToTerminalChannel)

  suspend fun transferTerminalInputTo(stream: OutputStream) {
    try {
      // Collecting a shared flow never completes, so this suspends until cancelled; an IOException
      // is logged and ends the transfer.
      myTerminalInputFlow.collect {
        withContext(Dispatchers.IO) {
          stream.write(it)
          stream.flush()
        }
      }
    }
    catch (e: IOException) {
      LoggerFactory.getLogger(SimpleTerminalPipe::class.java).error(e.message, e)
    }
  }
}
