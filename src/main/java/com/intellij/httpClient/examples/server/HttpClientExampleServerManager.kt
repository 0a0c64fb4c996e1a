/*
 * Keeps a queue of the times at which example requests were scheduled, and lets the example
 * handlers admit a request only within five seconds of one. It also builds the built-in server's
 * example address and can swap that address for a placeholder.
 */
package com.intellij.httpClient.examples.server

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import org.jetbrains.ide.BuiltInServerManager
import java.time.Duration
import java.time.LocalDateTime
import java.util.concurrent.ConcurrentLinkedDeque

@Service
class HttpClientExampleServerManager {
  /**
   * Holds the oldest entry first; scheduleRequest fills it and isRequestScheduled drains it.
   */
  private val serverRequests = ConcurrentLinkedDeque<LocalDateTime>()

  fun isRequestScheduled(): Boolean {
    val now = LocalDateTime.now()
    while (true) {
      val date = serverRequests.peekFirst() ?: return false
      // Another thread removed this entry first, so the loop looks again at the new head.
      if (!serverRequests.remove(date)) continue
      // Each call consumes one entry: stale entries are dropped until a fresh one is found, so two
      // schedules admit at most two successful checks.
      if (date.plus(REQUEST_LIFE_TIME) >= now) {
        return true
      }
    }
  }

  fun scheduleRequest() {
    serverRequests.offer(LocalDateTime.now())
  }

  companion object {
    const val EXAMPLES_PREFIX = "/http-client/examples"
    private val REQUEST_LIFE_TIME = Duration.ofSeconds(5)

    @JvmStatic
    fun getInstance(): HttpClientExampleServerManager = service()

    @JvmStatic
    val exampleServerAddress: String
      get() = "localhost:${BuiltInServerManager.getInstance().port}$EXAMPLES_PREFIX"

    @JvmStatic
    fun hideExampleServerAddress(url: String): String =
      url.replace(exampleServerAddress, "{{\$exampleServer}}")
  }
}
