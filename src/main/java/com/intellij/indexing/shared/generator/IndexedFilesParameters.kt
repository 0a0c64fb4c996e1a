package com.intellij.indexing.shared.generator

import com.intellij.indexing.shared.platform.hash.SharedIndexContentHash
import com.intellij.util.indexing.roots.IndexableFilesIterator
import java.nio.file.Path

/**
 * What the collecting of an export's files reads from its request.
 */
interface IndexedFilesCollectorParameters {
  val indexableFilesIterators: List<IndexableFilesIterator>
  val tempDir: Path
}

/**
 * What the hashing of an export's files reads from its request.
 */
interface IndexedFilesHashingTaskParameters {
  val excludeFilesWithHashCollision: Boolean
  val base: BaseIndex?

  fun isIncludedHashProvider(hash: SharedIndexContentHash): Boolean
}
