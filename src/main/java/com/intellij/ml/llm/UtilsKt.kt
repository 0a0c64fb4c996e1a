/*
 * Reads the internal-mode registry flag and runs blocking indicator-based work from a coroutine,
 * reporting its progress through a raw progress reporter.
 */
package com.intellij.ml.llm

import com.intellij.openapi.progress.coroutineToIndicator
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.util.progress.withRawProgressReporter
import org.jetbrains.annotations.ApiStatus

fun isLlmInternal(): Boolean {
  return Registry.`is`("llm.is.internal")
}

@ApiStatus.Internal
suspend fun <T> coroutineWithBackgroundProgressToIndicator(action: () -> T): T {
  return withRawProgressReporter {
    coroutineToIndicator(action)
  }
}
