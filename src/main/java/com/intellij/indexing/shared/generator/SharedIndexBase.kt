package com.intellij.indexing.shared.generator

import com.intellij.indexing.shared.metadata.SharedIndexMetadata
import java.nio.file.Path

/**
 * A shared index loaded as the base of a new one: where it is, its sha256 and size, its metadata and the content
 * hashes it already holds.
 */
class SharedIndexBase(
  val path: Path,
  val sha256: String,
  val size: Long,
  val metadata: SharedIndexMetadata,
  val knownHashes: Set<IndexedFileHash>,
)
