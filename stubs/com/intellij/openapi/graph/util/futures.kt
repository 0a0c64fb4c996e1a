// Stand-in for the host graph library's Kotlin future helpers: logs a failed future.
package com.intellij.openapi.graph.util

import java.util.concurrent.CompletableFuture

fun <T> CompletableFuture<T>.logIfFailed(loggingClass: Class<*>): CompletableFuture<T> =
  whenComplete(Futures.logIfFailed<T>(loggingClass))
