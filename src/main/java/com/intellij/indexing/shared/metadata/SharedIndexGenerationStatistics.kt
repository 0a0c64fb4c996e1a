package com.intellij.indexing.shared.metadata

import java.util.SortedMap

/**
 * How many files of a shared index each file-based index and each stub file element type took in.
 */
data class SharedIndexGenerationStatistics(
  val fileBasedIndexUsages: SortedMap<String, Int>,
  val stubFileElementTypeUsages: SortedMap<String, Int>,
)
