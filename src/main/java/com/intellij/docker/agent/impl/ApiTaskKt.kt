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
