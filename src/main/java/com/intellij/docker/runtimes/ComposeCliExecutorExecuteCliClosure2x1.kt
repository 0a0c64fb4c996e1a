/*
 * Cancels the two given deferred jobs when called with a process; the process argument itself is
 * not used.
 */
package com.intellij.docker.runtimes

import kotlinx.coroutines.Deferred

internal class ComposeCliExecutorExecuteCliClosure2x1(
  private val transferringJob: Deferred<Unit?>,
  private val resizingJob: Deferred<Unit?>
) : (Process) -> Unit {
  override fun invoke(process: Process) {
    transferringJob.cancel()
    resizingJob.cancel()
  }
}
