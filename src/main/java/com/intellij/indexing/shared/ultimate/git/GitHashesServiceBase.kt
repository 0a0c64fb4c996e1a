/*
 * Project-level base service that collects Git blob hashes for a Git root. resolveGitHashes runs
 * two Git queries in parallel on the application executor: one lists blob hashes per relative path
 * and the other lists modified files. It then passes the modified list to withIgnoredItems_Strings
 * on the built blob set. resolveGitHashesInBackground wraps that call in a cancellable background
 * task and reports the result, or null, through a callback. Both entry points first check isValid.
 */
package com.intellij.indexing.shared.ultimate.git

import com.intellij.indexing.shared.git.GitHashesProjectServiceWrapperDriver
import com.intellij.indexing.shared.message.SharedIndexesBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.util.ProgressIndicatorUtils
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.concurrency.AppExecutorUtil
import java.nio.file.Path
import java.util.concurrent.Callable

private val LOG = logger<GitHashesServiceBase>()

open class GitHashesServiceBase(
  private val project: Project,
  gitRoot: Path? = resolveProjectGitRoot(project)
) : Disposable, GitHashesProjectServiceWrapperDriver {
  protected val gitRoot: Path? = gitRoot
  override fun dispose() = Unit

  // Requires a Git root, the shared.index.git.hashes registry flag, and a project that is neither
  // disposed nor the default one.
  fun isValid(): Boolean = gitRoot != null && Registry.`is`("shared.index.git.hashes") && !project.isDisposed && !project.isDefault

  fun getGitRootFile(): VirtualFile? = gitRoot?.let { VirtualFileManager.getInstance().findFileByNioPath(it) }

  override fun resolveGitHashesInBackground(callback: (GitBlobSet?) -> Unit) {
    if (!isValid()) {
      callback(null)
      return
    }
    // Hashes are collected only while the project is in dumb mode; otherwise the callback gets
    // null at once.
    if (!DumbService.isDumb(project)) {
      callback(null)
      return
    }
    object : Task.Backgroundable(project, SharedIndexesBundle.message("progress.title.git.hashes.resolve"), true) {
      override fun run(indicator: ProgressIndicator) {
        // runCatching turns any exception, including cancellation, into null, so the callback
        // still runs after a failed lookup.
        val result = kotlin.runCatching { resolveGitHashes(indicator) }.getOrNull()
        LOG.info("Collected Git Blobs: $result")
        callback(result)
      }
    }.queue()
  }

  fun resolveGitHashes(indicator: ProgressIndicator): GitBlobSet? {
    if (!isValid()) return null
    // Copies the field into a non-null local for use inside the executor lambdas.
    val gitRoot = gitRoot ?: return null
    val gitRootFile = getGitRootFile() ?: return null
    val futureBlobs = AppExecutorUtil.getAppExecutorService().submit(Callable {
      GitBlobSetBuilder(gitRootFile).also { builder ->
        ProjectGitHelper.logGitBlobHashes(project, gitRoot, indicator) { relPath, hash ->
          // entries whose hash is not valid hex are skipped
          kotlin.runCatching {
            StringUtil.parseHexString(hash)
          }.onSuccess {
            builder.add(relPath, it)
          }
        }
      }.build()
    })
    val futureChanged = AppExecutorUtil.getAppExecutorService().submit(Callable {
      ProjectGitHelper.logGitModifiedFiles(project, gitRoot)
    })
    // Both futures are submitted before either wait, so the two Git queries overlap. Each wait
    // throws if the indicator is cancelled.
    val gitBlobs = ProgressIndicatorUtils.awaitWithCheckCanceled(futureBlobs)
    val gitChanged = ProgressIndicatorUtils.awaitWithCheckCanceled(futureChanged)
    return gitBlobs.withIgnoredItems_Strings(gitChanged)
  }
}
