package com.intellij.indexing.shared.ultimate.git

/**
 * A file of a git work tree: the ids of its parent folder names (see StringEnumerator) and its own name.
 */
class GitBlobKey(val parentIds: IntArray, val name: String) {
  override fun equals(other: Any?): Boolean =
    other is GitBlobKey && name == other.name && parentIds.contentEquals(other.parentIds)

  override fun hashCode(): Int = 31 * parentIds.contentHashCode() + name.hashCode()

  override fun toString(): String = "GitBlobKey(${parentIds.contentToString()}, $name)"
}
