/*
 * Pairs hashed indexed files with per-file integer ids and lazily regroups them by provider,
 * keeping only files that have an id.
 */
package com.intellij.indexing.shared.generator

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.indexing.roots.IndexableFilesIterator

class EnumeratedHashedIndexedFiles(
  val files: HashedIndexedFiles,
  val ids: Map<VirtualFile, Int>
) {
  val byEnumerator: Map<IndexableFilesIterator, Map<VirtualFile, Int>> by lazy {
    files.byProviderWithHashes.mapValues { (_, set) ->
      val result = HashMap<VirtualFile, Int>()
      for (file in set) {
        // A file with no id is skipped, so a provider can map to an empty map.
        result[file] = ids[file] ?: continue
      }
      result
    }
  }

  val allFiles: Set<VirtualFile> by lazy {
    byEnumerator.values.flatMapTo(HashSet()) { it.keys }
  }
}
