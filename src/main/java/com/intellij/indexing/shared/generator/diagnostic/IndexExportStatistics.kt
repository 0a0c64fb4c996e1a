/*
 * Collects statistics while shared indexes are exported, then reduces part of them into a
 * SharedIndexGenerationStatistics. Atomic counters, concurrent maps and synchronized sets let
 * parallel threads update the fields without external locking. The conversion reads only the
 * per-index and per-file-type counts and turns them into name-keyed sorted maps. The totals,
 * timings, sizes and empty-index sets are not read by the conversion.
 */
package com.intellij.indexing.shared.generator.diagnostic

import com.intellij.indexing.shared.metadata.SharedIndexGenerationStatistics
import com.intellij.indexing.shared.platform.impl.StubSharedIndexExtension
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.tree.IStubFileElementType
import com.intellij.util.indexing.ID
import com.intellij.util.indexing.IndexInfrastructureVersionBase
import java.util.Collections
import java.util.HashSet
import java.util.SortedMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

class IndexExportStatistics {

  val totalNumberOfIndexedFiles = AtomicInteger()
  val totalSizeOfIndexedFiles = AtomicLong()

  val indexingTimeMs = AtomicLong()

  val totalTimeMs = AtomicLong()

  val indexSizeBytes = AtomicLong()

  /**
   * toGenerationStatistics turns these counts into usages keyed by stub file element type.
   */
  val fileTypeToNumberOfIndexedFiles: ConcurrentMap<FileType, Int> = ConcurrentHashMap()

  val fbIndexToNumberOfIndexedFiles: ConcurrentMap<ID<*, *>, Int> = ConcurrentHashMap()

  val stubIndexToNumberOfIndexedFiles: ConcurrentMap<ID<*, *>, Int> = ConcurrentHashMap()

  /**
   * These are synchronized wrappers, so iterating over them still requires holding the set's lock.
   */
  val emptyFbiIndexes: MutableSet<ID<*, *>> = Collections.synchronizedSet(HashSet())

  val emptyStubIndexes: MutableSet<ID<*, *>> = Collections.synchronizedSet(HashSet())

  val fbIndexToDirectorySize: ConcurrentMap<ID<*, *>, Long> = ConcurrentHashMap()

  val stubIndexToDirectorySize: ConcurrentMap<ID<*, *>, Long> = ConcurrentHashMap()

  fun toGenerationStatistics(): SharedIndexGenerationStatistics = SharedIndexGenerationStatistics(
    fileBasedIndexUsages = fileBasedIndexUsages(this),
    stubFileElementTypeUsages = stubFileElementTypeUsages(this)
  )

  /**
   * Keys become index names, and mapKeys keeps the last count when two IDs share a name.
   * toSortedMap then orders the entries alphabetically by name.
   */
  private fun fileBasedIndexUsages(statistics: IndexExportStatistics): SortedMap<String, Int> = statistics
    .fbIndexToNumberOfIndexedFiles
    .mapKeys { it.key.name }
    .toSortedMap()

  private fun stubFileElementTypeUsages(statistics: IndexExportStatistics): SortedMap<String, Int> = statistics
    .fileTypeToNumberOfIndexedFiles
    .entries
    .mapNotNull { (fileType, usages) ->
      val stubFileElementType = StubSharedIndexExtension.getFileElementType(fileType) as? IStubFileElementType<*>
      // File types without a stub file element type yield null and are dropped.
      val key = stubFileElementType?.let { IndexInfrastructureVersionBase.getStubFileElementTypeKey(it) } ?: return@mapNotNull null
      key to usages
    }
    .toMap()
    .toSortedMap()
}
