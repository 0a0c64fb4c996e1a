package com.intellij.indexing.shared.platform.hash

/**
 * The content hash that every shared index carries.
 */
object DefaultSharedIndexContentHash : SharedIndexContentHash {
  override val providerId: String = "default"
}
