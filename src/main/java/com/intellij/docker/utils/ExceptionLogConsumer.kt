/*
 * Builds a Throwable consumer that logs each exception as an error when asError is true, otherwise
 * as a warning.
 */
package com.intellij.docker.utils

import com.intellij.openapi.diagnostic.Logger
import java.util.function.Consumer

@Suppress("FunctionName")
fun ExceptionLogConsumer(asError: Boolean, logger: Logger) = Consumer<Throwable> {
  if (asError) logger.error(it) else logger.warn(it)
}
