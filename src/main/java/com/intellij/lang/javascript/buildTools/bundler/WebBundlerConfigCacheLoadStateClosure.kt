/*
 * Refreshes each queued file asynchronously and non-recursively, and schedules a cache update
 * after each refresh completes, so there is one request per file.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.openapi.vfs.VirtualFile

internal class WebBundlerConfigCacheLoadStateClosure(private val refreshQueue: Set<VirtualFile>,
                                                     private val cache: WebBundlerConfigCache
) : () -> Unit {
  override fun invoke() {
    refreshQueue.forEach {
      it.refresh(true, false) { cache.scheduleUpdate() }
    }
  }
}
