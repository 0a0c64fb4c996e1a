/*
 * Checks launchExclusive, which runs blocks one at a time through a shared Ref that holds the
 * current ExclusiveJob. Each job waits until cancelled and then does a slow cleanup in a
 * NonCancellable context. Events go into a synchronized list, and their order shows that a newer
 * launch cancels the older job and starts only after that job's cleanup has finished.
 */
package com.intellij.ml.llm.util.coroutines

import com.intellij.openapi.util.Ref
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.Collections

class LaunchExclusiveTest {
  @Test
  fun `a new exclusive run cancels the running one and starts after it has finished`() = runBlocking {
    val ref = Ref<ExclusiveJob?>(null)
    val events = Collections.synchronizedList(mutableListOf<String>())
    val first = launchExclusive(ref) {
      events += "first started"
      try {
        // Suspends until cancelled, so only a newer launch on the same Ref ends this job.
        awaitCancellation()
      }
      finally {
        // NonCancellable lets the delay run in an already cancelled job, so the cleanup takes time
        // that the next run must wait out.
        withContext(NonCancellable) {
          delay(50)
          events += "first cleaned up"
        }
      }
    }
    // Uses the same Ref as the first launch; that shared Ref is what makes it supersede the first.
    val second = launchExclusive(ref) { events += "second ran" }
    second.join()
    assertTrue(first.isCancelled)
    assertEquals(listOf("first started", "first cleaned up", "second ran"), events)
  }

  @Test
  fun `a queued run superseded before its turn never runs, and the newest waits for the chain`() = runBlocking {
    val ref = Ref<ExclusiveJob?>(null)
    val events = Collections.synchronizedList(mutableListOf<String>())
    // Each call starts a job that waits for cancellation and, once cancelled, records its name
    // after the given delay.
    fun slowCleanup(name: String, millis: Long) = launchExclusive(ref) {
      try {
        awaitCancellation()
      }
      finally {
        withContext(NonCancellable) {
          delay(millis)
          events += name
        }
      }
    }
    slowCleanup("first", 150)
    val second = slowCleanup("second", 10)
    // third arrives while first's 150 ms cleanup is still running, so second is cancelled before
    // its turn. Neither its body nor its cleanup runs, and only first and third record events.
    launchExclusive(ref) { events += "third" }.join()
    assertTrue(second.isCancelled)
    assertEquals(listOf("first", "third"), events)
  }
}
