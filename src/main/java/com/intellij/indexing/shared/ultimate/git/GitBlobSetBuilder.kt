/*
 * Collects relative paths and their blob hash bytes into a GitBlobSet for one Git root file,
 * interning directory names as integer ids.
 */
package com.intellij.indexing.shared.ultimate.git

import com.intellij.openapi.vfs.VirtualFile

class GitBlobSetBuilder(private val gitRootFile: VirtualFile) {
  private val intern = StringEnumerator()
  private val items = HashMap<GitBlobKey, ByteArray>()
  fun add(relPath: String, hashBytes: ByteArray): GitBlobSetBuilder {
    // Splits on both slash kinds, so a/b\c.txt gives parent ids for a and b and the name c.txt. A
    // repeated path replaces the earlier hash.
    val pathElements = relPath.split("/", "\\")
    val parentIds = pathElements.dropLast(1).map { intern.enum(it) }
    items[GitBlobKey(parentIds.toIntArray(), pathElements.last())] = hashBytes
    return this
  }

  fun build(): GitBlobSet = GitBlobSet(gitRootFile, intern.complete(), items)
}
