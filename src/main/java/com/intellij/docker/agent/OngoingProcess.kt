package com.intellij.docker.agent

import kotlinx.coroutines.runBlocking

/**
 * Proxy interface for any ongoing process
 */
interface OngoingProcess {

  fun cancel()

  suspend fun waitForCompletion()

  /**
   * Blocks the calling thread until the process completes.
   */
  @Deprecated("use suspend waitForCompletion function")
  fun await() = runBlocking { waitForCompletion() }

}
