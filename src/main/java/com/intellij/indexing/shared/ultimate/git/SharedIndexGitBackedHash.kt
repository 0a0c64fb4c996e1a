package com.intellij.indexing.shared.ultimate.git

import com.intellij.indexing.shared.platform.hash.SharedIndexContentHash

/**
 * The content hash of shared indexes that matches files by their git blob.
 */
object SharedIndexGitBackedHash : SharedIndexContentHash {
  override val providerId: String = "git-blob"
}
