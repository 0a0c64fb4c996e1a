/*
 * Project-level service that throttles requests to download an npm package for a language server.
 * Requests pass through a merging queue with a 300 ms delay that runs on a pooled thread. Updates
 * are keyed by the package, so repeated requests within one window merge into a single run. Each
 * run skips packages that are already installing, counts attempts per package, and only then
 * starts the download task.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.lang.javascript.library.typings.TypeScriptExternalDefinitionsRegistry
import com.intellij.lang.javascript.library.typings.TypeScriptPackageName
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.util.Alarm
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

@Service(Service.Level.PROJECT)
class LspDownloadService(
  private val project: Project,
): Disposable {
  private val attempts: ConcurrentHashMap<TypeScriptPackageName, AtomicInteger> = ConcurrentHashMap()

  private val queue: MergingUpdateQueue = MergingUpdateQueue(
    "Lsp downloading queue",
    300,
    true,
    null,
    this,
    null,
    Alarm.ThreadToUse.POOLED_THREAD
  )

  fun scheduleDownload(npmPackage: TypeScriptPackageName) {
    queue.queue(object : Update(npmPackage) {
      override fun run() {
        if (TypeScriptExternalDefinitionsRegistry.instance.areExternalDefinitionsInstalling(npmPackage)) {
          return
        }
        // Counters live as long as the service and are never reset, and skipped runs for
        // installing packages are not counted; e.g. attempts 11 to 99 are dropped, then 100 and
        // 200 download.
        val attemptsCount = attempts.computeIfAbsent(npmPackage) { AtomicInteger(0) }.incrementAndGet()
        // after the first 10 attempts, only every 100th request triggers a download
        if (attemptsCount > 10 && attemptsCount % 100 != 0) {
          return
        }
        scheduleLspServerDownloadingTask(project, npmPackage)
      }
    })
  }

  /**
   * Runs pending merged updates now instead of waiting for the delay.
   */
  fun flush() {
    queue.flush()
  }

  override fun dispose() {}
}
