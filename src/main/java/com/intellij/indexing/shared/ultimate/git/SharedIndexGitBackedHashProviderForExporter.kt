package com.intellij.indexing.shared.ultimate.git

import com.intellij.openapi.vfs.VirtualFile

/**
 * Hashes for an index export, from git blobs resolved once before the export.
 */
class SharedIndexGitBackedHashProviderForExporter(private val blobs: GitBlobSet) : SharedIndexHashProviderBase() {
  override fun <Y> computeGitHash(file: VirtualFile, action: (GitBlobSet, VirtualFile) -> Y?): Y? = action(blobs, file)
}
