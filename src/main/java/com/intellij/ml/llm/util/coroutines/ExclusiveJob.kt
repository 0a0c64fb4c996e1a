package com.intellij.ml.llm.util.coroutines

import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import org.jetbrains.annotations.ApiStatus

/**
 * A [Job] container that, when instantiated, waits for [exclusiveWith]
 * to be terminated before being reported as completed.
 */
@ApiStatus.Experimental
@ApiStatus.Internal
class ExclusiveJob(val job: Job, exclusiveWith: ExclusiveJob?) {

  /**
   * Collects the predecessor and its still-running jobs, so join waits for the whole unfinished
   * chain and not only the immediate predecessor.
   */
  private val concurrentJobs: List<Job> = when {
    exclusiveWith == null -> emptyList()
    else -> {
      val j = mutableListOf<Job>()
      j += exclusiveWith.concurrentJobs.filter { !it.isCompleted }
      when {
        !exclusiveWith.job.isCompleted -> {
          // The newer job supersedes the older one, so a running predecessor is cancelled and then
          // awaited.
          exclusiveWith.job.cancel()
          j += exclusiveWith.job
        }
      }
      j.toList()
    }
  }

  fun cancel() {
    job.cancel()
  }

  suspend fun join() {
    concurrentJobs.joinAll()
    job.join()
  }
}
