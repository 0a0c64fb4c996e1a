// Stand-in for the host platform's Kotlin helpers on Promise.
package org.jetbrains.concurrency

/** The promise of [handler]'s result once this promise is fulfilled. */
fun <T, R> Promise<T>.then(handler: (T) -> R): Promise<R> = then(java.util.function.Function<T, R> { handler(it) })

fun <T> resolvedPromise(result: T): Promise<T> = Promises.resolvedPromise(result)

fun resolvedPromise(): Promise<Any?> = Promises.resolvedPromise(null)

fun nullPromise(): Promise<*> = Promises.resolvedPromise(null)

fun <T> rejectedPromise(error: String = "rejected"): Promise<T> = Promises.rejectedPromise(error)

fun <T> rejectedPromise(error: Throwable?): Promise<T> =
  if (error == null) Promises.rejectedPromise() else Promises.rejectedPromise(error)

/** The promise of the list of all results; rejected when one is rejected. */
fun <T> Collection<Promise<T>>.all(): Promise<List<T>> = Promises.collectResults(this)

/** The promise that settles when all settle; rejected when one is rejected. */
@JvmName("allOfAny")
fun Collection<Promise<*>>.all(): Promise<*> = all(null)

/** The promise of [totalResult] once all settle; with [ignoreErrors] rejected ones count as settled. */
fun <T> Collection<Promise<*>>.all(totalResult: T, ignoreErrors: Boolean = false): Promise<T> {
  val result = AsyncPromise<T>()
  if (isEmpty()) {
    result.setResult(totalResult)
    return result
  }
  val left = java.util.concurrent.atomic.AtomicInteger(size)
  for (promise in this) {
    promise.onSuccess { if (left.decrementAndGet() == 0) result.setResult(totalResult) }
    promise.onError { if (ignoreErrors) { if (left.decrementAndGet() == 0) result.setResult(totalResult) } else result.setError(it) }
  }
  return result
}

@JvmName("allOfPromises")
fun <T> all(promises: Collection<Promise<*>>, totalResult: T, ignoreErrors: Boolean): Promise<T> = promises.all(totalResult, ignoreErrors)

/** Runs [handler] once this promise succeeds, and gives its promise settled when the handler's is. */
fun <T> Promise<T>.thenAsyncAccept(handler: (T) -> Promise<*>): Promise<Any?> =
  thenAsync { value -> handler(value).then<Any?> { it } }

/** The promise of this coroutine job's end. */
fun kotlinx.coroutines.Job.asPromise(): Promise<Any?> {
  val result = AsyncPromise<Any?>()
  invokeOnCompletion { error -> if (error == null) result.setResult(null) else result.setError(error) }
  return result
}

inline fun <T> Promise<T>.onSuccess(crossinline handler: (T) -> Unit): Promise<T> = onSuccess(java.util.function.Consumer<T> { handler(it) })

inline fun <T> Promise<T>.onError(crossinline handler: (Throwable) -> Unit): Promise<T> = onError(java.util.function.Consumer<Throwable> { handler(it) })

/** Handles the result unless [node] is obsolete by then. */
inline fun <T> Promise<T>.onSuccess(node: Obsolescent, crossinline handler: (T) -> Unit): Promise<T> =
  onSuccess(java.util.function.Consumer<T> { if (!node.isObsolete) handler(it) })

/** Handles the error unless [node] is obsolete by then. */
inline fun <T> Promise<T>.onError(node: Obsolescent, crossinline handler: (Throwable) -> Unit): Promise<T> =
  onError(java.util.function.Consumer<Throwable> { if (!node.isObsolete) handler(it) })
