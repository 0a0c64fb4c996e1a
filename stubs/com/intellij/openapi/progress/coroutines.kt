// Stand-in for the host platform's coroutine/progress bridges (runBlockingCancellable, coroutineToIndicator, checkCancelled, blockingContext, runBlockingMaybeCancellable).
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runBlocking

fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking(block = action)

fun <T> runBlockingMaybeCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking(block = action)

suspend fun <T> coroutineToIndicator(action: () -> T): T {
  checkCancelled()
  return action()
}

suspend fun checkCancelled() {
  currentCoroutineContext().ensureActive()
}

/** Runs blocking code from a coroutine; the stand-in has no context to hand on, so it runs [action] here. */
suspend fun <T> blockingContext(action: () -> T): T = action()
