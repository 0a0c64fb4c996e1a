/*
 * Holds indexed files grouped by provider, with content hashes per file, and lazily derives each
 * provider's hashed files plus the distinct hashes and hashed files.
 */
package com.intellij.indexing.shared.generator

import com.intellij.indexing.shared.platform.hash.SharedIndexContentHash
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.indexing.roots.IndexableFilesIterator

class HashedIndexedFiles(
  val byProvider: Map<IndexableFilesIterator, Set<VirtualFile>>,
  val hashes: Map<VirtualFile, IndexedFileHash>,
  val usedBases: List<SharedIndexBase>,
  val usedHashes: List<SharedIndexContentHash>
) {
  val byProviderWithHashes: Map<IndexableFilesIterator, Set<VirtualFile>> by lazy {
    // Files with no hash entry are dropped, but their provider stays even if none of its files
    // remain.
    byProvider.mapValuesTo(HashMap()) { (_, files) ->
      files.filterTo(HashSet()) { file ->
        hashes.contains(file)
      }
    }
  }

  val allHashes: Set<IndexedFileHash> by lazy {
    hashes.values.toHashSet()
  }

  val allFiles: Set<VirtualFile> by lazy {
    hashes.keys.toHashSet()
  }
}
