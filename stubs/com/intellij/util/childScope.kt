// Stand-in for the host platform's childScope: a scope whose job is a child of this scope's job, cancelled with it or on its own.
package com.intellij.util

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun CoroutineScope.childScope(name: String = "", context: CoroutineContext = EmptyCoroutineContext, supervisor: Boolean = true): CoroutineScope {
  val parentJob = coroutineContext[Job]
  val job = if (supervisor) SupervisorJob(parentJob) else Job(parentJob)
  return CoroutineScope(coroutineContext + context + job + CoroutineName(name.ifEmpty { "child" }))
}

/** A child scope with the extra context (the older form, without a name). */
fun CoroutineScope.childScope(context: CoroutineContext, supervisor: Boolean = true): CoroutineScope =
  childScope("", context, supervisor)
