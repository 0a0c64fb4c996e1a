/*
 * Fires a roots-change event for the cache's project. The empty runnable changes nothing itself,
 * and the rescanning info asks for dependencies to be rescanned only if needed.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.openapi.project.RootsChangeRescanningInfo
import com.intellij.openapi.roots.ex.ProjectRootManagerEx
import com.intellij.openapi.util.EmptyRunnable

internal class WebBundlerConfigCacheScheduleRootsChangedEventClosure1x1(private val cache: WebBundlerConfigCache
) : () -> Unit {
  override fun invoke() {
    ProjectRootManagerEx.getInstanceEx(cache.project).makeRootsChange(
      EmptyRunnable.getInstance(),
      RootsChangeRescanningInfo.RESCAN_DEPENDENCIES_IF_NEEDED
    )
  }
}
