/*
 * Describes an index chunk for one named project library. Its root iterators come from
 * createLibraryIterators, using the chunk name and the project.
 */
package com.intellij.indexing.shared.ultimate.java.genericJar

import com.intellij.indexing.shared.generator.IndexChunk
import com.intellij.openapi.project.Project
import com.intellij.util.indexing.roots.IndexableEntityProviderMethods
import com.intellij.util.indexing.roots.IndexableFilesIterator

internal class JarLibrariesChunk(override val name: String,
                                 override val kind: String,
                                 private val project: Project) : IndexChunk {

  /**
   * Built again on every access, so the iterators reflect the library as it exists at that moment.
   */
  override val rootIterators: List<IndexableFilesIterator>
    get() = IndexableEntityProviderMethods.createLibraryIterators(name, project)

  override fun toString(): String = "Jar Library Index Chunk for $name"
}
