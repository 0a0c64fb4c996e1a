package com.intellij.docker.agent.util

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * Launches a new coroutine and runs the given [body] function on it.
 *
 * This functions catches all [Throwable]s other than [CancellationException]
 * and returns the result values from body in [Result].
 */
suspend fun <T> safeCatching(body: suspend CoroutineScope.() -> T): Result<T> = try {
  // coroutineScope waits for children launched by body, so their failures are caught here instead
  // of failing the caller's scope.
  Result.success(coroutineScope { body() })
}
catch (exception: CancellationException) {
  // Cancellation is rethrown, not wrapped, so the caller still cancels cooperatively.
  throw exception
}
catch (throwable: Throwable) {
  Result.failure(throwable)
}

/**
 * Catches the [Result] is when it's a failure and maps it to the given body.
 *
 * This method is similar to [Result.recover] but is not inline.
 * This method uses [safeCatching] in its implementation.
 */
suspend fun <R, T : R> Result<T>.recoverSafeCatching(transform: suspend (Throwable) -> R): Result<R> {
  // A success is returned unchanged; T : R makes it a Result<R>.
  val exception = exceptionOrNull() ?: return this
  return safeCatching { transform(exception) }
}
