package com.intellij.docker.agent.util

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.function.Supplier

/**
 * Runs [supplier] using [executor].
 */
public fun <T> supplyAsync(executor: Executor, supplier: Supplier<T>): CompletableFuture<T> {
  return CompletableFuture.supplyAsync(supplier, executor)
}

/**
 * Executes [runnable] using [executor]. Unlike [CompletableFuture.runAsync] it doesn't use default [java.util.concurrent.ForkJoinPool].
 */
fun runAsync(executor: Executor, runnable: Runnable): CompletableFuture<Void> {
  return CompletableFuture.runAsync(runnable, executor)
}

/**
 * Collapses an empty collection to null so callers can treat "none" and "empty" alike; a non-empty
 * receiver is returned as is.
 */
fun <T, C : Collection<T>> C?.nullize(): C? = this?.takeIf { it.isNotEmpty() }

/**
 * Checks if the [List] consists of single [element].
 */
@Suppress("BooleanMethodIsAlwaysInverted")
public fun <T> List<T>.containsOnly(element: T): Boolean = size == 1 && contains(element)

public fun Iterable<String>.filterBlank(): List<String> = filterNot { it.isBlank() }

/**
 * Strips exactly one character from each end when isQuoted() holds; otherwise the string is
 * returned unchanged.
 */
public fun String.unquote(): String {
  return when (this.isQuoted()) {
    true -> substring(1, this.length - 1)
    false -> this
  }
}

/**
 * Any failure of get(), including an exceptional completion or interruption, yields null instead
 * of throwing; this blocks until the future completes.
 */
internal fun <T> CompletableFuture<T>.getOrNull(): T? {
  return runCatching { get() }.getOrNull()
}
