/*
 * Declares a handle on a running command-line process that callers await for a typed result, with
 * a timeout and a cancellation check.
 */
package com.intellij.docker.agent.cli

import java.io.OutputStream

interface AsyncCliProcess<T> : CancelableCliProcess {
  @Throws(TimeoutException::class, CancellationException::class)
  fun await(timeout: Long = Long.MAX_VALUE, isCancelled: () -> Boolean = { false }): T

  val process: Process

  val isTerminated: Boolean

  val processInput: OutputStream

  class TimeoutException : RuntimeException()

  class CancellationException : RuntimeException()
}
