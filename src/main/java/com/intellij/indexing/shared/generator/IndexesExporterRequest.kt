/*
 * Describes one shared-index export request: the chunk to index, its compression, where output
 * goes, and export options. It implements the parameter interfaces used for collecting and hashing
 * indexed files. Hash providers beyond the default are chosen by id: ensureHashProvidersExist
 * checks those ids against registered providers, isIncludedHashProvider filters hashes by them,
 * and withAdditionalHashProvider derives a request with one more id.
 */
package com.intellij.indexing.shared.generator

import com.intellij.indexing.shared.download.SharedIndexCompression
import com.intellij.indexing.shared.metadata.SharedIndexMetadataInfo
import com.intellij.indexing.shared.platform.api.IndexInfrastructureOs
import com.intellij.indexing.shared.platform.api.SharedIndexInfrastructureVersion
import com.intellij.indexing.shared.platform.hash.DefaultSharedIndexContentHash
import com.intellij.indexing.shared.platform.hash.SharedIndexContentHash
import com.intellij.indexing.shared.platform.hash.SharedIndexHashProviders
import com.intellij.openapi.application.PathManager
import com.intellij.util.indexing.roots.IndexableFilesIterator
import java.nio.file.Path
import java.nio.file.Paths
import java.util.function.UnaryOperator

data class IndexesExporterRequest @JvmOverloads constructor(
  val chunk: IndexChunk,
  val compression: SharedIndexCompression,
  val outputDir: Path,
  val namePrefix: String = chunkNamePrefix(chunk),
  override val excludeFilesWithHashCollision: Boolean,
  val filterOutDuplicatesBeforeIndexing: Boolean = false,
  val additionalIndexes: Collection<String> = emptySet(),
  val noStubTreeFileType: Collection<String> = emptySet(),
  val targetIndexedFilesListDump: Path? = null,
  val supportedOs: List<IndexInfrastructureOs> = IndexInfrastructureOs.values().toList(),
  val additionalMetadata: SharedIndexMetadataInfo = SharedIndexMetadataInfo(),
  override val tempDir: Path = Paths.get(PathManager.getTempPath()),
  val testOnlyIndexVersionModifier: UnaryOperator<SharedIndexInfrastructureVersion>? = null,
  override val base: BaseIndex? = null,
  val additionalHashProviderIds: Set<String> = emptySet(),
  val addHashToOutputNames: Boolean = true,
  val generateReproducibleMaps: Boolean = false
) : IndexedFilesCollectorParameters, IndexedFilesHashingTaskParameters {
  /**
   * Read from the chunk on each access, so the roots always match the chunk this request holds.
   */
  override val indexableFilesIterators: List<IndexableFilesIterator>
    get() = chunk.rootIterators

  fun ensureHashProvidersExist() {
    val knownIds = SharedIndexHashProviders.getSharedIndexHashingProvidersForMetadata().map {
      it.providerId
    }.toSet()
    for (id in additionalHashProviderIds) {
      // Kotlin assert only runs when JVM assertions are enabled, so otherwise an unknown id passes
      // silently.
      assert(knownIds.contains(id)) { "Additional hash provider for id `$id` is not found" }
    }
  }

  /**
   * The default hash is always included, whatever ids are listed; any other hash needs its
   * provider id in additionalHashProviderIds.
   */
  override fun isIncludedHashProvider(hash: SharedIndexContentHash) =
    hash is DefaultSharedIndexContentHash || additionalHashProviderIds.contains(hash.providerId)

  /**
   * Returns a new request and leaves this one unchanged; adding an id that is already present
   * yields the same set.
   */
  fun withAdditionalHashProvider(hash: SharedIndexContentHash) =
    copy(additionalHashProviderIds = (additionalHashProviderIds + hash.providerId).toSet())
}
