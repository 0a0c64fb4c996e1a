package com.intellij.indexing.shared.platform.hash

/**
 * A way of hashing file contents that shared indexes are matched by, named by its provider id.
 */
interface SharedIndexContentHash {
  val providerId: String
}
