package com.intellij.javascript.debugger.console

import kotlinx.coroutines.flow.FlowCollector
import java.util.concurrent.atomic.AtomicReference

/**
 * The console printer's worker: runs each request in order. A VM message whose data repeats the previous message's (as the
 * printer's settings decide) only counts up the shown message's repeats.
 */
internal class ConsolePrinterImplStartClosure2x1(private val prevReq: AtomicReference<ConsolePrinterImpl.Request?>,
                                                 private val printer: ConsolePrinterImpl) : FlowCollector<ConsolePrinterImpl.Request> {
  override suspend fun emit(value: ConsolePrinterImpl.Request) {
    val previous = prevReq.getAndSet(value)
    if (value is ConsolePrinterImpl.ConsoleMessageRequest<*> && previous is ConsolePrinterImpl.ConsoleMessageRequest<*> &&
        printer.settings.messageDataEquals(previous.messageData, value.messageData)) {
      value.markDuplicated()
    }
    try {
      value.execute()
    }
    catch (e: Exception) {
      if (e is kotlinx.coroutines.CancellationException) throw e
      LOG.error(e)
    }
  }
}
