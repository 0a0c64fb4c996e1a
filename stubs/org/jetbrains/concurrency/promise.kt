// Stand-in for the host platform's Kotlin helpers on Promise.
package org.jetbrains.concurrency

/** The promise of [handler]'s result once this promise is fulfilled. */
fun <T, R> Promise<T>.then(handler: (T) -> R): Promise<R> = then(java.util.function.Function<T, R> { handler(it) })
