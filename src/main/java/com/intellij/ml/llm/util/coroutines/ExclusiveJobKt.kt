@file:JvmName("ExclusiveJobKt")

package com.intellij.ml.llm.util.coroutines

import com.intellij.openapi.util.Ref
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

/**
 * Launches an exclusive coroutine that only starts execution when any previously exclusive coroutine execution finishes.
 *
 * This is useful when the resource protected by the exclusion lock is accessed by coroutines.
 * @receiver the coroutine scope that will be used for launching the coroutine
 * @param [exclusiveJobRef] the reference that will hold the exclusion lock
 * @param [context] optional context for the coroutine
 * @param [block] the body of the coroutine

 */
fun CoroutineScope.launchExclusive(exclusiveJobRef: Ref<ExclusiveJob?>,
                                   context: CoroutineContext = EmptyCoroutineContext,
                                   block: suspend CoroutineScope.() -> Unit): Job {
  // The predecessor is read before launching, because the new coroutine replaces the Ref value.
  val previousExclusiveJob = exclusiveJobRef.get()
  // UNDISPATCHED runs up to the first suspension in the caller's thread, so the Ref holds this job
  // before launch returns and the next caller chains onto it.
  return launch(context, CoroutineStart.UNDISPATCHED) {
    exclusiveJobRef.set(ExclusiveJob(currentCoroutineContext().job, previousExclusiveJob))
    // The block starts only after the cancelled predecessor and its chain have finished.
    previousExclusiveJob?.join()
    block()
  }
}
