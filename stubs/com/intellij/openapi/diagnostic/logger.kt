// Stand-in for the host platform's Kotlin logger helpers (logger<T>(), thisLogger(), debug {}, getOrLogException).
package com.intellij.openapi.diagnostic

import kotlin.coroutines.cancellation.CancellationException

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

fun logger(category: String): Logger = Logger.getInstance(category)

@Suppress("NOTHING_TO_INLINE")
inline fun <T : Any> T.thisLogger(): Logger = Logger.getInstance(this::class.java)

inline fun Logger.debug(e: Exception? = null, lazyMessage: () -> String) {
  if (isDebugEnabled) debug(lazyMessage(), e)
}

inline fun Logger.trace(lazyMessage: () -> String) {
  if (isTraceEnabled) trace(lazyMessage())
}

inline fun Logger.traceThrowable(lazyThrowable: () -> Throwable) {
  if (isTraceEnabled) trace(lazyThrowable())
}

inline fun <T> Logger.runAndLogException(runnable: () -> T): T? =
  try {
    runnable()
  }
  catch (e: CancellationException) {
    throw e
  }
  catch (e: Throwable) {
    error(e)
    null
  }

fun <T> Result<T>.getOrLogException(logger: Logger): T? =
  onFailure { e -> if (e is CancellationException) throw e else logger.error(e) }.getOrNull()

inline fun <T> Result<T>.getOrLogException(log: (Throwable) -> Unit): T? =
  onFailure { e -> if (e is CancellationException) throw e else log(e) }.getOrNull()
