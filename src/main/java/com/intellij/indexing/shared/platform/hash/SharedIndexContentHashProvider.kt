package com.intellij.indexing.shared.platform.hash

import com.intellij.util.indexing.IndexedFile

/**
 * Computes the hash of one kind (info) for an indexed file; null when it has none.
 */
interface SharedIndexContentHashProvider {
  val info: SharedIndexContentHash

  fun computeHash(content: IndexedFile): ByteArray?
}
