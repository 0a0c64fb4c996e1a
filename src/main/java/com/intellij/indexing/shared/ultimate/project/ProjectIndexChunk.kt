/*
 * Describes the whole project as one index chunk of kind "project", named after the project and
 * covering the indexable-file iterators that FileBasedIndexImpl reports for it.
 */
package com.intellij.indexing.shared.ultimate.project

import com.intellij.indexing.shared.generator.IndexChunk
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileBasedIndexImpl
import com.intellij.util.indexing.roots.IndexableFilesIterator

class ProjectIndexChunk(private val project: Project) : IndexChunk {

  /**
   * The name is sanitized into a usable file name and computed once, at construction.
   */
  override val name: String = FileUtil.sanitizeFileName(project.name, true)
  override val kind: String = "project"

  @Suppress("UNCHECKED_CAST")
  override val rootIterators: List<IndexableFilesIterator>
    get() = (FileBasedIndex.getInstance() as FileBasedIndexImpl).getIndexableFilesProviders(project) as List<IndexableFilesIterator>

  override fun toString(): String = "Project Index Chunk for '$name'"
}
