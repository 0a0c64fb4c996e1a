// Stand-in for the host platform's jobToIndicator: runs blocking code under an indicator that is cancelled when the job is.
package com.intellij.openapi.progress

import kotlinx.coroutines.Job

fun <T> jobToIndicator(job: Job, indicator: ProgressIndicator, action: () -> T): T {
  val handle = job.invokeOnCompletion { if (job.isCancelled) indicator.cancel() }
  try {
    return action()
  }
  finally {
    handle.dispose()
  }
}
