// Stand-in for the host platform's SuspendingLazy: a value computed once in a coroutine scope, awaited by suspending callers.
package com.intellij.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async

interface SuspendingLazy<out T> {
  suspend fun getValue(): T

  fun isInitialized(): Boolean
}

fun <T> CoroutineScope.suspendingLazy(initializer: suspend CoroutineScope.() -> T): SuspendingLazy<T> {
  val deferred = async(start = CoroutineStart.LAZY, block = initializer)
  return object : SuspendingLazy<T> {
    override suspend fun getValue(): T = deferred.await()

    override fun isInitialized(): Boolean = deferred.isCompleted
  }
}
