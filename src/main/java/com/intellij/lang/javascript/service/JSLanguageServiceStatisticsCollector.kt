/*
 * Counts language service responses and sums their sizes in atomic counters for the whole
 * application.
 */
package com.intellij.lang.javascript.service

import com.intellij.openapi.components.Service

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

@Service(Service.Level.APP)
class JSLanguageServiceStatisticsCollector {
  private val count = AtomicInteger(0)
  private val totalSize = AtomicLong(0L)

  fun responseReceived(size: Long) {
    count.incrementAndGet()
    totalSize.addAndGet(size)
  }

  fun pullResponseStatistics(): JSLanguageServiceResponseStatistics {
    // Pulling a snapshot resets both counters to zero, so each snapshot covers only the responses
    // received since the last pull.
    return JSLanguageServiceResponseStatistics(count.getAndSet(0), totalSize.getAndSet(0))
  }
}
