package com.intellij.docker.agent.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream
import java.io.BufferedInputStream
import java.io.InputStream

/**
 * A tar entry with the stream positioned at its data; read it before the next entry is taken.
 */
data class TarEntryWrapper(val stream: TarArchiveInputStream, val entry: TarArchiveEntry)

object TarCompressionUtil {
  /**
   * The stream itself, read through gzip when it starts with gzip's magic bytes.
   */
  @JvmStatic
  fun decompressStream(stream: InputStream): InputStream {
    val buffered = BufferedInputStream(stream)
    buffered.mark(2)
    val isGzip = buffered.read() == 0x1f && buffered.read() == 0x8b
    buffered.reset()
    return if (isGzip) GzipCompressorInputStream(buffered) else buffered
  }

  /**
   * The entries of a tar (gzip-compressed or not) one by one. The given stream is not closed, so a
   * tar nested in another tar can be read through the outer one.
   */
  @JvmStatic
  fun getTarEntries(stream: InputStream): Flow<TarEntryWrapper> = flow {
    val buffered = BufferedInputStream(stream)
    buffered.mark(2)
    val isGzip = buffered.read() == 0x1f && buffered.read() == 0x8b
    buffered.reset()
    val tar = TarArchiveInputStream(if (isGzip) GzipCompressorInputStream(buffered) else buffered)
    while (true) {
      val entry = tar.nextEntry ?: break
      emit(TarEntryWrapper(tar, entry))
    }
  }
}
