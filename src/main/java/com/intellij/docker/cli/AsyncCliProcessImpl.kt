/*
 * Adapts a process handler to the asynchronous CLI process interface: input, termination and
 * cancellation go straight to the handler. await polls until exit and maps the exit code through
 * resultProducer.
 */
package com.intellij.docker.cli

import com.intellij.docker.agent.cli.AsyncCliProcess
import com.intellij.execution.process.BaseProcessHandler
import java.io.OutputStream

internal class AsyncCliProcessImpl<T>(
  private val handler: BaseProcessHandler<Process>,
  private val resultProducer: (Int) -> T,
) : AsyncCliProcess<T> {
  override val processInput: OutputStream = handler.processInput
  override val process: Process
    get() = handler.process

  override val isTerminated: Boolean
    get() = handler.isProcessTerminated

  override fun cancel() {
    handler.destroyProcess()
  }

  override fun await(timeout: Long, isCancelled: () -> Boolean): T {
    val waitInterval = 10L
    var waitingTime = 0L
    // Polling uses 10 ms steps and checks the timeout before the cancel flag. With a 25 ms
    // timeout, it throws after the third failed wait, at 30 ms.
    while (!handler.waitFor(waitInterval)) {
      waitingTime += waitInterval
      if (waitingTime >= timeout) {
        cancel()
        throw AsyncCliProcess.TimeoutException()
      }
      if (isCancelled()) {
        cancel()
        throw AsyncCliProcess.CancellationException()
      }
    }
    return resultProducer(handler.process.exitValue())
  }

  override fun toString(): String {
    return handler.commandLine
  }
}
