/*
 * Decides whether Git blob hashes can serve as content hashes when a shared index is exported, and
 * if so builds the provider from hashes resolved by the project's GitHashesProjectService. Export
 * goes on without Git hashes, by returning null, when the service reports no usable root, when too
 * few local files are exported, or when resolution yields nothing.
 */
package com.intellij.indexing.shared.ultimate.git

import com.intellij.indexing.shared.message.SharedIndexesBundle
import com.intellij.indexing.shared.platform.hash.SharedIndexContentHash
import com.intellij.indexing.shared.platform.hash.SharedIndexContentHashExporter
import com.intellij.indexing.shared.platform.hash.SharedIndexContentHashExporterContext
import com.intellij.indexing.shared.platform.hash.SharedIndexContentHashProvider
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem

class SharedIndexGitBackedHashExporter : SharedIndexContentHashExporter {

  override val info: SharedIndexContentHash
    get() = SharedIndexGitBackedHash

  override fun createHashProvider(
    context: SharedIndexContentHashExporterContext,
    indicator: ProgressIndicator
  ): SharedIndexContentHashProvider? {

    // A missing service counts as a setup error rather than a normal "no Git" case, so it throws
    // instead of returning null.
    val gitHashService = context.project.getService(GitHashesProjectService::class.java) ?: throw IllegalStateException(
      "Cannot find service ${GitHashesProjectService::class.java.name} in ${context.project} (classloader=${GitHashesProjectService::class.java.classLoader}")

    if (!gitHashService.isValid()) {
      LOG.info("No git root found for ${context.project}")
      return null
    }

    // Only local-file-system files can have Git hashes. With the registry minimum at 1000, exactly
    // 1000 local files still returns null, because the check uses <=.
    val files = context.allFiles.filter { it.fileSystem is LocalFileSystem }
    val filesTotal = files.size
    if (filesTotal <= Registry.intValue("shared.index.git.hashes.minFiles")) {
      LOG.info("Too few ($filesTotal) local files. It makes no sense for Git Hashes")
      return null
    }

    // The indeterminate flag is saved separately and put back before popState, so the caller sees
    // its own progress mode again even if resolution changed it.
    val indeterminate = indicator.isIndeterminate
    indicator.pushState()
    try {
      indicator.text = SharedIndexesBundle.message("progress.text.resolving.recent.git.hashes")
      val resolvedGitHashes = gitHashService.resolveGitHashes(indicator) ?: return null
      return SharedIndexGitBackedHashProviderForExporter(resolvedGitHashes)
    }
    finally {
      indicator.isIndeterminate = indeterminate
      indicator.popState()
    }
  }

  companion object {
    private val LOG = Logger.getInstance(SharedIndexGitBackedHashExporter::class.java)
  }
}
