/*
 * Locates and installs the npm package that provides a language server. getLspServerExecutablePath
 * finds the package's directory through the typings registry and builds a script path from it.
 * scheduleLspServerDownloading passes the request to a project service, and
 * scheduleLspServerDownloadingTask queues a cancellable background task. That task runs
 * downloadLspServer on the application pool, logs any failure, and on success restarts the
 * TypeScript services on the UI thread.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.concurrency.SensitiveProgressWrapper
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.library.typings.TypeScriptExternalDefinitionsRegistry
import com.intellij.lang.javascript.library.typings.TypeScriptPackageName
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.progress.PerformInBackgroundOption
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.util.ProgressIndicatorUtils
import com.intellij.openapi.progress.util.ProgressWrapper
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.AppExecutorUtil
import java.nio.file.Files
import java.nio.file.Paths
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Returns null when the registry has no path for this exact package version, or when that path is
 * not an existing directory.
 */
fun getLspServerExecutablePath(packageName: TypeScriptPackageName, relativeScriptPath: String): String? {
  val packagePath = TypeScriptExternalDefinitionsRegistry.getExactModuleTypingsPath(packageName) ?: return null
  if (!Files.isDirectory(Paths.get(packagePath))) return null
  // No separator is inserted between the two parts, so one of them must supply it.
  return packagePath + FileUtil.toSystemDependentName(relativeScriptPath)
}

fun scheduleLspServerDownloading(project: Project, npmPackage: TypeScriptPackageName) {
  project.service<LspDownloadService>().scheduleDownload(npmPackage)
}

internal fun scheduleLspServerDownloadingTask(project: Project, npmPackage: TypeScriptPackageName) {
  object : Task.Backgroundable(project, JavaScriptBundle.message("npm.downloading_package", npmPackage.name), true,
                               PerformInBackgroundOption.ALWAYS_BACKGROUND) {

    override fun run(indicator: ProgressIndicator) {
      // The install reports no measurable fraction, so the bar only spins.
      indicator.isIndeterminate = true

      val future = downloadLspServer(project, indicator, npmPackage)

      // The handler returns Unit, so the handled future completes normally even when the download
      // failed. Failures are logged here, and the wait below never sees them.
      val handled = future.handleAsync { packagePath, throwable ->
        if (throwable != null) {
          thisLogger().warn(throwable)
        }
        // A null path with no exception would also skip the restart.
        if (packagePath != null) {
          // The restart is posted to the UI thread instead of running on the pool thread that
          // completed the future.
          ApplicationManager.getApplication().invokeLater(Runnable {
            TypeScriptService.restartServices(project)
          })
        }
      }
      // Blocks the task thread until the handler has run, while still checking the indicator so
      // that a user cancel ends the wait.
      ProgressIndicatorUtils.awaitWithCheckCanceled(handled, indicator)
    }
  }.queue()

}

private fun downloadLspServer(
  project: Project,
  indicator: ProgressIndicator,
  npmPackage: TypeScriptPackageName
) : CompletableFuture<VirtualFile> {
  // The blocking wait happens on the application pool, not the progress thread, so run() only
  // waits on the returned future.
  return CompletableFuture.supplyAsync(
    {
      val definitionsRegistry = TypeScriptExternalDefinitionsRegistry.instance
      // Wrapping the task's indicator lets the timeout below cancel the install through its own
      // indicator.
      val installProgress: ProgressWrapper = SensitiveProgressWrapper(indicator)
      val future = definitionsRegistry.installPackage(npmPackage, project, installProgress)
      try {
        // Waits at most two minutes. The value returned by get is the lambda's result and becomes
        // the VirtualFile of the outer future.
        future.get(2, TimeUnit.MINUTES)
      }
      catch (e: InterruptedException) {
        // Each failure is rethrown with the same message, so supplyAsync completes exceptionally
        // and the throwable branch in run() logs it.
        throw RuntimeException(JavaScriptBundle.message("npm.failed_to_install_package.title.message", npmPackage.name), e)
      }
      catch (e: ExecutionException) {
        throw RuntimeException(JavaScriptBundle.message("npm.failed_to_install_package.title.message", npmPackage.name), e)
      }
      catch (e: TimeoutException) {
        // Cancels the still-running install before giving up, so it does not keep going after the
        // timeout.
        installProgress.cancel()
        throw RuntimeException(JavaScriptBundle.message("npm.failed_to_install_package.title.message", npmPackage.name), e)
      }
    },
    AppExecutorUtil.getAppExecutorService()
  )
}
