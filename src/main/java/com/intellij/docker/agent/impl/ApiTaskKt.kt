/*
 * Exposes ApiTask computations as CompletableFutures. Every overload ends in the CoroutineScope
 * extension, which runs the task in a future coroutine and completes it through getOrThrow on the
 * result.
 */
@file:JvmName("ApiTaskKt")

package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentContext
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.future

fun <T> DockerAgentContext.promiseApiTask(computation: ApiTask.Computation<T>): CompletableFuture<T> =
  scope.promiseApiTask(computation)

fun <T> CoroutineScope.promiseApiTask(computation: ApiTask.Computation<T>): CompletableFuture<T> =
  future { ApiTask(computation).perform().getOrThrow() }

/**
 * Extensions compile to static methods that take the receiver first, so without this name this
 * function would clash on the JVM with the DockerAgentContext extension.
 */
@JvmName("promiseApiTaskWithContext")
fun <T> promiseApiTask(context: DockerAgentContext, computation: ApiTask.Computation<T>): CompletableFuture<T> =
  context.promiseApiTask(computation)

/**
 * Renamed for the same clash, here with the CoroutineScope extension.
 */
@JvmName("promiseApiTaskInScope")
fun <T> promiseApiTask(scope: CoroutineScope, computation: ApiTask.Computation<T>): CompletableFuture<T> =
  scope.promiseApiTask(computation)
