package com.intellij.httpClient.http.request

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Blocking HTTP client work (sending, reading files) runs here, apart from the shared IO threads.
 */
private val HTTP_CLIENT_TASKS: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(16)

val Dispatchers.httpClientTasks: CoroutineDispatcher
  get() = HTTP_CLIENT_TASKS

@get:JvmName("getHttpClientTasksDispatcher")
val Dispatchers.HttpClientTasks: CoroutineDispatcher
  get() = HTTP_CLIENT_TASKS
