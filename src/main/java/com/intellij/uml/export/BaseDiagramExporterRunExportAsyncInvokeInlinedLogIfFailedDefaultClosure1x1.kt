/*
 * Completion callback that reports export failures through the logger of the given class, treating
 * cancellation as normal.
 */
package com.intellij.uml.export

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.graph.util.Futures

import java.util.function.BiConsumer

class BaseDiagramExporterRunExportAsyncInvokeInlinedLogIfFailedDefaultClosure1x1<T, U>(private val loggingClass: Class<*>) : BiConsumer<Any?, Throwable?> {
  override fun accept(t: Any?, cause: Throwable?) {
    // A null cause means success. Cancellations are skipped, so only real failures are logged as
    // errors.
    if (cause != null && !Futures.isCancellation(cause)) {
      Logger.getInstance(loggingClass).error(cause)
    }
  }
}
