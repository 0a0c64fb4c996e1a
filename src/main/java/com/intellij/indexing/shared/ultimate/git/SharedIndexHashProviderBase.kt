/*
 * Turns a file's Git blob hash into an indexed-content hash, and leaves it to subclasses where the
 * blob set comes from.
 */
package com.intellij.indexing.shared.ultimate.git

import com.intellij.indexing.shared.platform.hash.SharedIndexContentHash
import com.intellij.indexing.shared.platform.hash.SharedIndexContentHashProvider
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.indexing.IndexedFile
import com.intellij.util.indexing.IndexedHashesSupport

abstract class SharedIndexHashProviderBase : SharedIndexContentHashProvider {

  /**
   * Reports the same descriptor as SharedIndexGitBackedHashExporter, so hashes made at export and
   * hashes computed here are of one kind.
   */
  override val info: SharedIndexContentHash
    get() = SharedIndexGitBackedHash

  final override fun computeHash(content: IndexedFile): ByteArray? {
    val file = content.file
    // Invalid files, directories and non-local files get no hash; null means no Git-based hash is
    // available for this file.
    if (!file.isValid || file.isDirectory || file.fileSystem !is LocalFileSystem) return null

    val gitHash = computeGitHash(file) { blobs, virtualFile -> blobs.find(virtualFile) }
    if (gitHash != null) {
      // The blob hash is combined with the indexed content by IndexedHashesSupport rather than
      // returned as it is.
      return IndexedHashesSupport.calculateIndexedHash(content, gitHash)
    }
    return null
  }

  protected abstract fun <Y> computeGitHash(file: VirtualFile, action: (GitBlobSet, VirtualFile) -> Y?): Y?
}
