package com.intellij.javascript.debugger.console

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Asks for a flush of the buffered messages after the delay. Flushes go through the request queue, so they run between
 * messages; while one is pending, further asks are dropped.
 */
internal class ConsolePrinterImplMessageRequestExecuteClosure3(private val printer: ConsolePrinterImpl,
                                                               private val delayMillis: Long) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    printer.flushSemaphore.withPermit {
      delay(delayMillis)
      printer.submissionChannel.send(printer.FlushRequest())
    }
  }
}
