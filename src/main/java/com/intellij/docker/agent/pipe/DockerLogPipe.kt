/*
 * Streams a container's log output to any number of subscribers. invoke starts a followed log
 * command whose callback decodes each frame as UTF-8 and emits it into a shared flow, and
 * subscribe launches one collector coroutine per listener. close stops the callback and cancels
 * the scope, which ends every collector.
 */
package com.intellij.docker.agent.pipe

import com.github.dockerjava.api.command.LogContainerCmd
import com.github.dockerjava.api.model.Frame
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.terminal.pipe.DockerBasePipe

import java.time.ZonedDateTime

import kotlin.coroutines.EmptyCoroutineContext
import kotlin.text.Charsets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class DockerLogPipe(val lastMessageTimestamp: ZonedDateTime?,
                    context: DockerAgentContext,
                    containerId: String,
                    withTimestamps: Boolean,
                    tail: Int) : DockerBasePipe {
  @Volatile
  private var myIsClosed = false
  private val myScope = CoroutineScope(EmptyCoroutineContext)
  /**
   * Late subscribers get the last tail messages replayed. With tail 0, the one-slot extra buffer
   * is required because a shared flow rejects DROP_OLDEST when it has no buffer at all. Dropping
   * the oldest means tryEmit never fails, and slow collectors lose old lines instead of stalling
   * the log stream.
   */
  private val myFlow = MutableSharedFlow<String>(replay = tail, extraBufferCapacity = if (tail == 0) 1 else 0,
                                                 onBufferOverflow = BufferOverflow.DROP_OLDEST)
  private val myStreamCallback: StreamCallbackBase<Frame> = MyStreamCallback(myFlow)

  private val myLogContainerCmd: LogContainerCmd = context
    .client
    .logContainerCmd(containerId)
    .withFollowStream(true)
    .withStdErr(true)
    .withStdOut(true)
    .withTimestamps(withTimestamps)
    .withTail(tail)

  operator fun invoke(): DockerLogPipe {
    myLogContainerCmd.exec(myStreamCallback)
    return this
  }

  fun subscribe(func: (str: String) -> Unit) {
    myScope.launch {
      myFlow.collect {
        func.invoke(it)
      }
    }
  }

  override fun close() {
    myIsClosed = true
    myStreamCallback.close()
    myScope.cancel()
  }

  override fun isClosed(): Boolean {
    return myIsClosed
  }

  private class MyStreamCallback constructor(private val flow: MutableSharedFlow<String>) : StreamCallbackBase<Frame>() {
    override fun onNextWrite(packet: Frame?) {
      packet?.payload?.let {
        val msg = String(it, Charsets.UTF_8)
        flow.tryEmit(msg)
      }
    }
  }
}
