/*
 * Unpacks a compressed shared index archive into a temporary directory and builds a
 * SharedIndexBase from it. The archive's compression is chosen by its file suffix, and only
 * enumerator-related entries and the metadata entry are read from the stream. The metadata is
 * parsed and checked against ideVersion, then the content-hash enumerator is opened over the
 * unpacked files to collect known hashes. The temporary directory is deleted on any failure and
 * after the hashes are read, so only metadata, hashes, size and sha256 remain.
 */
package com.intellij.indexing.shared.generator

import com.intellij.indexing.shared.download.SharedIndexCompression
import com.intellij.indexing.shared.metadata.SharedIndexMetadata
import com.intellij.indexing.shared.platform.api.SharedIndexInfrastructureVersion
import com.intellij.indexing.shared.platform.hash.SharedIndexContentEnumerators
import com.intellij.util.io.delete
import com.intellij.util.io.sha256Hex
import com.intellij.util.io.write
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipInputStream
import kotlin.io.path.inputStream

internal fun loadSharedIndexAsBase(sharedIndex: Path, ideVersion: SharedIndexInfrastructureVersion, tempRoot: Path): SharedIndexBase {
  // singleOrNull requires exactly one compression whose ".ijx" suffix matches; zero or several
  // matches both fail.
  val ext = SharedIndexCompression.values().singleOrNull { sharedIndex.fileName.toString().endsWith(".ijx" + it.extensionSuffix) }
            ?: error("Failed to resolve extension to shared index compression")

  // A unique directory is created under tempRoot and removed at once, so only its path is kept for
  // the entries written below.
  val unpackRoot = createTempDir(sharedIndex.fileName.toString(), null, tempRoot.toFile()).toPath()
  unpackRoot.delete()

  var metadataBytes: ByteArray? = null

  val metadata = try {
  sharedIndex
    .inputStream()
    .buffered(1024 * 1024)
    .use { compressed ->
      ext.createUnpackingStream(compressed).use { ZipInputStream(it).use { zip ->
        while (true) {
          val next = zip.nextEntry ?: break
          if (next.isDirectory) continue
          val name = next.name
          if (SharedIndexContentEnumerators.isRelatedToEnumerator(name)) {
            val target = unpackRoot.resolve(name).normalize()
            // Rejects entries whose normalized path leaves unpackRoot, e.g. a name like a/../../x.
            if (!target.startsWith(unpackRoot.normalize())) {
              error("Shared index entry $name points outside of the unpack directory")
            }
            val bytes = zip.readBytes()
            target.write(bytes)
          }
          else if (name == SharedIndexMetadata.metadataPath) {
            // If the metadata entry occurs more than once, the last copy wins.
            metadataBytes = zip.readBytes()
          }
        }
      }}
    }

  val metadataRaw = metadataBytes ?: error("Failed to find metadata.json entry")
  val parsed = SharedIndexMetadata.tryReadSharedIndexMetadata(metadataRaw) ?: error("Failed to read metadata.json")
  if (!ideVersion.isSuitableMetadata(parsed)) {
    error("The shared index ($parsed) is not compatible with the current version ($ideVersion)")
  }
  parsed
  }
  catch (t: Throwable) {
    // Removes any partly unpacked files before rethrowing the original error.
    unpackRoot.delete()
    throw t
  }

  val knownHashes = try {
    SharedIndexContentEnumerators
      .openEnumeratorForAttachedSharedIndex(unpackRoot)
      .use { enumerator ->
        val hashes = ArrayList<ByteArray>()
        // Hashes are copied into a list inside use, so the enumerator is closed before they are
        // wrapped and deduplicated.
        enumerator.forEach { _, hash -> hashes.add(hash) }
        return@use hashes
      }
      .map { IndexedFileHash(it) }
      .toHashSet()
  }
  catch (t: Throwable) {
    throw RuntimeException("Failed to load ContentHashEnumerator. ${t.message}", t)
  }
  finally {
    // Runs on success and failure alike; the unpacked files are not needed once the hash set
    // exists.
    unpackRoot.delete()
  }

  val (size, sha256) = try {
    // Size and hash are taken from the compressed archive file, not from the unpacked entries.
    Files.size(sharedIndex) to sha256Hex(sharedIndex)
  }
  catch (t: Throwable) {
    throw RuntimeException("Cannot compute size and sha256 for the shared index. ${t.message}", t)
  }

  return SharedIndexBase(sharedIndex, sha256, size, metadata, knownHashes)
}
