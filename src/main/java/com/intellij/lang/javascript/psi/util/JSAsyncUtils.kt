@file:JvmName("JSAsyncUtils")

package com.intellij.lang.javascript.psi.util

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.util.ProgressIndicatorUtils

/**
 * Returns null if the timeout elapses; in headless or unit test runs the block always runs to
 * completion, so the result depends on it alone.
 */
fun <T> runWithTimeout(timeoutMs: Long, block: () -> T): T? {
  return if (!ApplicationManager.getApplication().isHeadlessEnvironment && !ApplicationManager.getApplication().isUnitTestMode) {
    // Timeout when UI is present
    ProgressIndicatorUtils.withTimeout(timeoutMs, block)
  }
  else {
    // Run with no timeout in headless environment or unit test mode
    block.invoke()
  }
}
