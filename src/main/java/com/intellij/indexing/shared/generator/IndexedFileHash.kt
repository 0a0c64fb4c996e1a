package com.intellij.indexing.shared.generator

/**
 * The content hash of an indexed file; two are equal when their bytes are.
 */
class IndexedFileHash(val bytes: ByteArray) {
  override fun equals(other: Any?): Boolean = other is IndexedFileHash && bytes.contentEquals(other.bytes)

  override fun hashCode(): Int = bytes.contentHashCode()

  override fun toString(): String = bytes.joinToString("") { "%02x".format(it) }
}
