/*
 * Caps LLM inline completion requests at tickLimit per calendar day. It keeps a persisted day
 * number and request counter and resets the counter when the local date changes. Unit-test mode
 * bypasses the limit entirely.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import java.time.LocalDate

// maximum number of LLM requests per day
private const val tickLimit = 200

@Service(Service.Level.APP)
class LLMInlineCompletionLimiter {
  private var day by LongPersistentProperty("licl.day")
  private var ticks by LongPersistentProperty("licl.ticks")

  fun allowLLMRequest(context: InlineCodeCompletionContext): Boolean {
    if (ApplicationManager.getApplication().isUnitTestMode) return true
    tick()
    // The counter is raised before the check. With tickLimit 200, the 200th request of a day
    // passes and the 201st is declined and reported to listeners.
    if (ticks > tickLimit) {
      context.publisher.declinedByLimiter(context, Decision.DeclineReason.DAILY_LIMIT_EXCEEDED)
      return false
    }
    return true
  }

  private fun tick() {
    // The local epoch-day number, so the count restarts at local midnight.
    val d = LocalDate.now().toEpochDay()
    if (d != day) {
      day = d
      ticks = 1L
    } else {
      ticks ++
    }
  }

  companion object {
    fun getInstance(): LLMInlineCompletionLimiter = service()
  }
}
