/*
 * Lets a Deferred's outcome be read without suspending once it is done: a completion handler
 * replaces the shared state with a Result, and each reader branches on which one it finds.
 */
package com.intellij.ml.llm.completion.inline

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job

class DeferredValue<out T>(
  deferred: Deferred<T>
) {
  // Holds the Deferred until it completes, then its Result
  @Volatile
  private var state: Any = deferred

  init {
    deferred.invokeOnCompletion {
      // runCatching keeps a thrown failure or cancellation as a failed Result.
      state = runCatching { deferred.getCompleted() }
    }
  }

  suspend fun getValue(): T {
    return when (val deferredOrResult = state) {
      is Deferred<*> -> deferredOrResult.await() as T
      is Result<*> -> (deferredOrResult as Result<T>).getOrThrow()
      else -> throw IllegalStateException()
    }
  }

  fun getExceptionOrNull(): Throwable? {
    return when (val deferredOrResult = state) {
      is Deferred<*> -> if (deferredOrResult.isCompleted) deferredOrResult.getCompletionExceptionOrNull() else null
      is Result<*> -> deferredOrResult.exceptionOrNull()
      else -> throw IllegalStateException()
    }
  }

  /**
   * Once completed, state holds a Result, not a Job, so cancelling does nothing.
   */
  fun cancel() {
    (state as? Job)?.cancel()
  }
}
