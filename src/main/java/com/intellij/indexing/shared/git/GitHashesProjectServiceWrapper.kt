/*
 * Lazily builds a set of Git blob hashes for one root and runs callers' actions against it,
 * keeping it in step with local file edits. computeGitHash returns null until the set exists.
 * Unless forced, it first lets a registry-defined number of requests pass, then starts a single
 * background collection. Collecting registers an async VFS listener, and files changed before the
 * set arrives are queued in changedFilesList and excluded when the set is published on the UI
 * thread. After that, changed files become ignored keys in a replacement set that is swapped in by
 * ChangeApplier objects, with one retry if the set changed between prepare and apply.
 */
package com.intellij.indexing.shared.git

import com.intellij.indexing.shared.ultimate.git.GitBlobKey
import com.intellij.indexing.shared.ultimate.git.GitBlobSet
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.AsyncFileListener
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import org.jetbrains.annotations.VisibleForTesting
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

private val LOG = logger<GitHashesProjectServiceWrapper>()

internal class GitHashesProjectServiceWrapper(
  val rootFile: VirtualFile,
  private val driver: GitHashesProjectServiceWrapperDriver,
  private val lifetime: Disposable,
) {

  private val requestsCount = AtomicInteger()
  internal val blobSetHolder = AtomicReference<GitBlobSet?>()
  private val isCollecting = AtomicBoolean()
  // Files changed while no set was available; filled by appliers and drained whenever a set is
  // published.
  internal val changedFilesList = hashSetOf<VirtualFile>()
  private val vfsListener = VfsListener()

  fun <Y : Any?> computeGitHash(
    file: VirtualFile,
    force: Boolean = false,
    action: (GitBlobSet, VirtualFile) -> Y,
  ): Y? {
    // Strict check: the root itself is excluded, and only files below it qualify.
    if (!VfsUtil.isAncestor(rootFile, file, /*strict = */ true)) return null

    val blobSet = blobSetHolder.get()
    if (blobSet != null) {
      return action(blobSet, file)
    }

    if (!force) {
      // With a threshold of N, the first N unforced calls return null without collecting, and call
      // N+1 proceeds.
      if (requestsCount.incrementAndGet() <= Registry.intValue("shared.index.git.hashes.requestBeforeCompute")) return null
    }

    // Only one caller can win this flag, and nothing in this class resets it, so collection starts
    // at most once from here; even the winner gets null and must call again once the set is
    // published.
    if (!isCollecting.compareAndSet(false, true)) return null

    LOG.info("Starting collecting Git Blob hashes")
    startCollecting()

    return null
  }

  @VisibleForTesting
  fun startCollecting() {
    VirtualFileManager.getInstance().addAsyncFileListener(vfsListener, lifetime)
    driver.resolveGitHashesInBackground { set ->
      invokeLater {
        // A null result leaves the holder empty.
        this.blobSetHolder.set(set?.withIgnoredItems_VirtualFiles(changedFilesList))
        this.changedFilesList.clear()
      }
    }
  }

  private inner class VfsListener : AsyncFileListener {
    override fun prepareChange(events: MutableList<out VFileEvent?>): GitHashesProjectServiceWrapper.ChangeApplier? {
      val oldSet = this@GitHashesProjectServiceWrapper.blobSetHolder.get()
      // An empty set has nothing to invalidate. A null set, meaning still collecting, falls
      // through so that changes are queued.
      if (oldSet?.isEmpty == true) return null

      // Property-change events are dropped, and only non-directory local files under the root are
      // kept.
      val allFiles = events
        .asSequence()
        .filterNot { ev -> ev is VFilePropertyChangeEvent }
        .mapNotNullTo(hashSetOf()) { ev -> ev!!.file }
        .filterTo(hashSetOf()) {
          it.fileSystem == LocalFileSystem.getInstance() &&
          !it.isDirectory &&
          VfsUtil.isAncestor(rootFile, it, /*strict = */ true)
        }

      if (allFiles.isEmpty()) return null

      return processChanges(allFiles, oldSet, allowRecursion = true)
    }

    /**
     * With a set, files it already knows become ignored keys in a new set; without one, the files
     * are queued for the ignore list.
     */
    fun processChanges(allFiles: Set<VirtualFile>, oldSet: GitBlobSet?, allowRecursion: Boolean): GitHashesProjectServiceWrapper.ChangeApplier? = if (oldSet != null) {
      val mappedFiles = oldSet.mapFilesToExistingKeys(allFiles)
      if (mappedFiles.isEmpty()) null else processChangesWithMappedFiles(allFiles, oldSet, mappedFiles, allowRecursion)
    } else {
      processChangesToIgnoreList(allFiles, allowRecursion)
    }

    private fun processChangesToIgnoreList(allFiles: Set<VirtualFile>, allowRecursion: Boolean): GitHashesProjectServiceWrapper.ChangeApplier = returnObject {
      // The holder is re-read at apply time. If a set was published after prepare, the files go
      // once through the mapped-key path and are applied immediately instead of being queued.
      val newOldSet = blobSetHolder.get()
      if (allowRecursion && newOldSet != null) {
        processChanges(allFiles, newOldSet, false)?.applyNow()
      } else {
        this@GitHashesProjectServiceWrapper.changedFilesList.addAll(allFiles)
      }
    }

    fun processChangesWithMappedFiles(
      allFiles: Set<VirtualFile>,
      oldSet: GitBlobSet,
      mappedFiles: Set<GitBlobKey>,
      allowRecursion: Boolean,
    ): GitHashesProjectServiceWrapper.ChangeApplier? {
      val newSet = oldSet.withIgnoredItems_GitBlobKey(mappedFiles)
      // If ignoring these keys leaves the set unchanged, no applier is needed.
      if (oldSet == newSet) return null
      return returnObject {
        val oldSet2 = this@GitHashesProjectServiceWrapper.blobSetHolder.get() ?: return@returnObject
        // The holder was replaced since prepare, so the update is recomputed against the current
        // set once, with no further retry.
        if (allowRecursion && oldSet != oldSet2) {
          // optimistic lock failed, calling recursively(in most cases 0 or use-once recursion) to force update
          processChangesWithMappedFiles(allFiles, oldSet2, mappedFiles, allowRecursion = false)?.applyNow()
        } else {
          this@GitHashesProjectServiceWrapper.blobSetHolder.set(newSet)
          // The published set already excludes the queued files, so the queue is emptied.
          this@GitHashesProjectServiceWrapper.changedFilesList.clear()
        }
      }
    }

  }

  // The closure is what processChangesToIgnoreList returns as a ChangeApplier, so the VFS runs the
  // deferred action.
  internal fun returnObject(action: () -> Unit): GitHashesProjectServiceWrapperReturnObjectClosure =
    GitHashesProjectServiceWrapperReturnObjectClosure(action)

  // applyNow lets the retry paths run a nested applier synchronously inside the outer one.
  interface ChangeApplier : AsyncFileListener.ChangeApplier {
    fun applyNow()
  }
}
