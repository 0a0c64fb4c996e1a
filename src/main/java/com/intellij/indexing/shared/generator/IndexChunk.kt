package com.intellij.indexing.shared.generator

import com.intellij.util.indexing.roots.IndexableFilesIterator

/**
 * The files of one shared index: its kind (e.g. "project", "jdk"), its name, and the roots to walk.
 */
interface IndexChunk {
  val name: String
  val kind: String
  val rootIterators: List<IndexableFilesIterator>
}

/**
 * The start of the output file names of a chunk, e.g. "project-myapp".
 */
fun chunkNamePrefix(chunk: IndexChunk): String = "${chunk.kind}-${chunk.name}"
