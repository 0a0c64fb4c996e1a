/*
 * Declares the command-line options for a shared-index generation run and turns them into an
 * IndexesExporterRequest. Each option is a property delegated to ArgsParser, and some apply side
 * effects or conversions once parsed. createIndexesExporterRequest reads the options the exporter
 * needs. Compression is resolved from the newer option first, then the deprecated flag, then a
 * default that subclasses can override.
 */
package com.intellij.indexing.shared.generator

import com.intellij.indexing.shared.download.SharedIndexCompression
import com.intellij.indexing.shared.metadata.SharedIndexMetadataInfo
import com.intellij.indexing.shared.platform.api.IndexInfrastructureOs
import com.intellij.indexing.shared.platform.hash.SharedIndexHashProviders
import com.intellij.platform.util.ArgsParser
import java.nio.file.Files
import java.nio.file.Path

internal open class MainGenerateArgs(parser: ArgsParser) : MainArgs(parser) {
  /**
   * andApply creates the directory and any missing parents after parsing, so the exporter can
   * write into it. Files.createDirectories does nothing if the directory already exists.
   */
  val outputDir: Path by parser.arg("output", "location of the indexes output directory\n" +
    "it will be updated with generated new indexes").file().andApply { Files.createDirectories(this) }
  /**
   * When the option is omitted, defaultTempDir() supplies the path, and prepareTempDir then runs
   * on whichever path was chosen.
   */
  val tempDir: Path by parser.arg("temp", "optional temp directory to use during indexes generation").hidden().file { defaultTempDir() }.andApply(::prepareTempDir)
  private val dumpProjectRoots by parser.arg<Path?>("dump-project-roots", "Dumps project roots to the given file").hidden().fileOrNull()
  /**
   * Nullable on purpose: null means the flag was not given, which resolveCompressionMethod treats
   * differently from an explicit false.
   */
  private val useXzCompression: Boolean? by parser.arg<Boolean?>("use-xz-compression", "Shared index can be additionally compressed with xz").optional()
    .deprecated("Please use 'compression=xz' or 'compression=plain instead")
    .booleanOrNull()
  /**
   * The help text lists the type string of every SharedIndexCompression value.
   */
  private val compression: SharedIndexCompression? by parser.arg<SharedIndexCompression?>("compression", "Compress shared index using: " + SharedIndexCompression.values().joinToString(", ") {
    it.type
  }).optional().stringOrNull().andMap {
    // An unknown type string fails parsing through error() instead of silently falling back. An
    // absent option stays null so the fallback chain in resolveCompressionMethod applies.
    if (it != null) SharedIndexCompression.findByType(it) ?: error("Compression type ${it} is not found") else null
  }
  private val excludeFilesWithHashCollision by parser.arg("filter-out-collisions", "Shared index will not contain files with hash collision").hidden().optional().boolean { false }
  private val additionalIndexes: List<String> by parser.arg("additional-indexes","Additional indexes to generate").hidden().optional().strings()
  private val noStubTreeFileTypes: List<String> by parser.arg("no-stub-tree-file-types","File types for which stub trees will not be shared").hidden().optional().strings()

  @Suppress("SpellCheckingInspection")
  @Deprecated("Remove this option when cross-platform shared indexes are battle-tested: IDEA-248440")
  private val additionalSupportedOs: List<String> by parser.arg("additional-os","Claim to support ${IndexInfrastructureOs.textValues().joinToString(", ")} in addition to the host OS").hidden().optional()
    .deprecated("Shared Indexes are OS-independent starting from 2020.3. There is no need to specify additional supported OS-es. This option will be ignored. See https://issues.example/issue/IDEA-248440")
    .strings()

  /**
   * Converting to a sorted set removes duplicates and fixes the order, so giving b, a, b yields
   * {a, b}.
   */
  private val additionalHashProviders by parser.arg("additional-hash","Include additional hash providers to the hash: " +
                                                                      SharedIndexHashProviders.getNonDefaultSharedIndexHashingProviders().map{ it.providerId }.toSortedSet().joinToString(", ")
  ).hidden().optional().strings().andMap { it.toSortedSet() }

  private val filterOutDuplicatesBeforeIndexing by parser.arg("filter-out-duplicates",
                                                              "Chooses only distinct (in terms of file's hash) files to indexing. Please do not use this option until you sure index implementations are file-based."
  ).hidden().optional().boolean { false }

  /**
   * This path reaches the request only when line-up is also given; see the base argument in
   * createIndexesExporterRequest.
   */
  private val baseIndexPath: Path? by parser.arg<Path?>("base-shared-index", "Specifies another shared index as base index for the command.\n" +
                                                                             "The implementation may use the supplied shared index as base").hidden().fileOrNull()
  private val lineupName: String? by parser.arg<String?>("line-up", "Specifies project shared index line-up").hidden().stringOrNull()
  /**
   * Unlike the other boolean options here, this one defaults to true.
   */
  val addHashToOutputNames: Boolean by parser.arg("add-hash-to-output-names", "Adds a hash suffix for output files").hidden().optional().boolean { true }
  private val generateReproducibleMaps: Boolean by parser.arg("generate-binary-reproducible-maps", "Make persistent maps binary reproducible").hidden().optional().boolean { false }

  /**
   * Used only when neither compression nor use-xz-compression was given.
   */
  protected open val defaultCompression: SharedIndexCompression get() = SharedIndexCompression.XZ

  /**
   * The explicit compression option wins over the deprecated flag. For example, compression=plain
   * together with use-xz-compression=true gives PLAIN. With neither given, the result is
   * defaultCompression, which is XZ unless a subclass overrides it.
   */
  fun resolveCompressionMethod(): SharedIndexCompression {
    return compression ?: when (useXzCompression) {
      true -> SharedIndexCompression.XZ
      false -> SharedIndexCompression.PLAIN
      else -> defaultCompression
    }
  }

  /**
   * supportedOs defaults to every IndexInfrastructureOs value. A BaseIndex is built only when
   * lineupName is set, and its path may still be null if base-shared-index was omitted.
   */
  fun createIndexesExporterRequest(
    chunk: IndexChunk,
    addon: SharedIndexMetadataInfo,
    supportedOs: List<IndexInfrastructureOs> = IndexInfrastructureOs.values().toList()
  ) = IndexesExporterRequest(
    chunk = chunk,
    compression = resolveCompressionMethod(),
    outputDir = outputDir,
    excludeFilesWithHashCollision = excludeFilesWithHashCollision,
    filterOutDuplicatesBeforeIndexing = filterOutDuplicatesBeforeIndexing,
    additionalIndexes = additionalIndexes,
    noStubTreeFileType = noStubTreeFileTypes,
    targetIndexedFilesListDump = dumpProjectRoots,
    supportedOs = supportedOs,
    additionalMetadata = addon,
    tempDir = tempDir,
    base = lineupName?.let { BaseIndex(baseIndexPath, it) },
    additionalHashProviderIds = additionalHashProviders,
    addHashToOutputNames = addHashToOutputNames,
    generateReproducibleMaps = generateReproducibleMaps
  )
}
