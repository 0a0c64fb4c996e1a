/*
 * Rhino calls observeInstructionCount after every threshold of executed instructions. When the job
 * has been cancelled, the throw unwinds the running script, so even an endless loop stops within
 * about 10,000 instructions.
 */
package com.intellij.httpClient.http.request.run.rhino

import kotlinx.coroutines.Job
import org.mozilla.javascript.Context
import org.mozilla.javascript.ContextFactory
import java.util.concurrent.CancellationException

/**
 * A Rhino context that stops a running script once [job] is cancelled.
 */
class CancellationAwareContext(private val job: Job) : Context(ContextFactory.getGlobal()) {
  init {
    // A lower value checks more often at more cost per instruction.
    instructionObserverThreshold = INSTRUCTIONS_BETWEEN_CHECKS
  }

  override fun observeInstructionCount(instructionCount: Int) {
    if (job.isCancelled) {
      throw CancellationException("The script was cancelled")
    }
  }

  companion object {
    private const val INSTRUCTIONS_BETWEEN_CHECKS = 10_000
  }
}
