package com.intellij.indexing.shared.ultimate.git

import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile

/**
 * The git blob hash of each file of a work tree, keyed by its path relative to the root. Files whose hash no longer
 * matches their content are dropped with the withIgnoredItems_ functions, which return a new set (or this one when
 * nothing is dropped).
 */
class GitBlobSet(
  private val gitRootFile: VirtualFile,
  private val names: List<String>,
  private val items: Map<GitBlobKey, ByteArray>,
) {
  private val nameIds: Map<String, Int> by lazy { names.withIndex().associate { (id, name) -> name to id } }

  val isEmpty: Boolean get() = items.isEmpty()

  val size: Int get() = items.size

  fun find(file: VirtualFile): ByteArray? = keyOf(file)?.let { items[it] }

  fun mapFilesToExistingKeys(files: Set<VirtualFile>): Set<GitBlobKey> =
    files.mapNotNullTo(HashSet()) { file -> keyOf(file)?.takeIf { items.containsKey(it) } }

  fun withIgnoredItems_VirtualFiles(files: Set<VirtualFile>): GitBlobSet = withIgnoredItems_GitBlobKey(mapFilesToExistingKeys(files))

  /**
   * Paths are relative to the work tree root, as git prints them.
   */
  fun withIgnoredItems_Strings(relativePaths: Set<String>): GitBlobSet = withIgnoredItems_GitBlobKey(relativePaths.mapNotNullTo(HashSet(), ::keyOf))

  fun withIgnoredItems_GitBlobKey(keys: Set<GitBlobKey>): GitBlobSet {
    if (keys.none { items.containsKey(it) }) return this
    return GitBlobSet(gitRootFile, names, items.filterKeys { it !in keys })
  }

  private fun keyOf(file: VirtualFile): GitBlobKey? {
    if (!VfsUtil.isAncestor(gitRootFile, file, true)) return null
    val relativePath = VfsUtil.getRelativePath(file, gitRootFile, '/') ?: return null
    return keyOf(relativePath)
  }

  private fun keyOf(relativePath: String): GitBlobKey? {
    val pathElements = relativePath.split("/", "\\")
    val parentIds = pathElements.dropLast(1).map { nameIds[it] ?: return null }
    return GitBlobKey(parentIds.toIntArray(), pathElements.last())
  }

  override fun toString(): String = "GitBlobSet(root=${gitRootFile.path}, files=${items.size})"
}
