// Stand-in for the host platform's OverflowSemaphore: limits how many callers run a block at once; with DROP_LATEST a caller finding no free permit skips the block.
package com.intellij.util

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.sync.Semaphore

class OverflowSemaphore(permits: Int = 1, private val overflow: BufferOverflow = BufferOverflow.SUSPEND) {
  private val semaphore = Semaphore(permits)

  /** Runs the action holding a permit; null without running it when the permits are taken and late callers are dropped. */
  suspend fun <T> withPermit(action: suspend () -> T): T? {
    if (overflow == BufferOverflow.SUSPEND) {
      semaphore.acquire()
    }
    else if (!semaphore.tryAcquire()) {
      return null
    }
    try {
      return action()
    }
    finally {
      semaphore.release()
    }
  }
}
