/*
 * Builds a gzip-compressed tar of a build context in a temp file, then streams it back while
 * printing upload progress to a terminal sink. Callers fill the archive through createArchiveWith,
 * adding entries with addFileToTar, and then open createInputStream. Closing that stream also
 * deletes the archive file. Entry names are paths relative to the base directory.
 */
package com.intellij.docker.agent.build

import com.github.dockerjava.core.util.FilePathUtil
import com.google.common.io.ByteStreams
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.progress.DockerProgressDetailsFormat
import com.intellij.docker.agent.progress.TtySink
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.GZIPOutputStream
import kotlin.math.min
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.archivers.tar.TarConstants
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils

internal class ContextFolderArchive(baseDirectory: File, archiveNameWithOutExtension: String) {
  private val basePath = baseDirectory.toPath()

  /**
   * The name is fixed under the temp directory, so archives created with the same name share one
   * file.
   */
  private val tarFile = File(FileUtils.getTempDirectoryPath(), "$archiveNameWithOutExtension.tar").also {
    it.deleteOnExit()
  }

  fun createArchiveWith(operation: (TarArchiveOutputStream) -> Unit) {
    TarArchiveOutputStream(GZIPOutputStream(BufferedOutputStream(FileOutputStream(tarFile)))).apply {
      // GNU long-name mode allows paths longer than 100 characters, and POSIX big-number mode
      // allows sizes beyond the classic octal header limit.
      setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU)
      setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX)

      // use closes the stream even if the operation throws, which also finishes the gzip stream.
      use { tos ->
        operation(tos)
      }
    }
  }

  fun addFileToTar(tar: TarArchiveOutputStream, file: File) {
    val path = file.toPath()
    tar.addFileToTar(path, pathRelativeToBase(path))
  }

  fun dispose() {
    FileUtils.deleteQuietly(tarFile)
  }

  fun createInputStream(ttySink: TtySink): InputStream {
    val formatter = DockerProgressDetailsFormat()
    val tarInputStream = FileUtils.openInputStream(tarFile)
    // The size is read once here. The batch below is one twentieth of it, clamped to between
    // 100,000 and 5,000,000 bytes. For example, 1 MB gives 100,000, 50 MB gives 2,500,000 and 500
    // MB gives 5,000,000.
    val sizeInBytes = if (tarFile.exists()) tarFile.length() else 0L

    // Print progress N times in total, where N == 20
    val batch = (sizeInBytes / 20).coerceAtLeast(100_000L).coerceAtMost(5_000_000L)

    return object : InputStream() {
      private var readSoFar = 0L
      // Starts at 0, so the first read always produces a report.
      private var nextReportAt = 0L

      override fun available(): Int = tarInputStream.available()
      override fun read(): Int =
        tarInputStream.read().also { result ->
          if (result >= 0) {
            // End of stream (-1) is not counted as progress.
            streamAdvanced(1)
          }
        }

      override fun read(b: ByteArray, off: Int, len: Int): Int =
        tarInputStream.read(b, off, len).also { result ->
          if (result > 0) {
            streamAdvanced(result)
          }
        }

      override fun close() {
        IOUtils.closeQuietly(tarInputStream)
        // Closing also deletes the archive file through dispose.
        dispose()
      }

      private fun streamAdvanced(bytes: Int) {
        // On the first advance, a header and a zero-progress line are printed. The first report
        // then overwrites that zero-progress line.
        if (readSoFar <= 0L) {
          ttySink.ttyPrintln(DockerAgentBundle.message("ContextFolderArchive.sending.build.context.to.docker.daemon"))
          ttySink.ttyPrintln(formatter.toTtyString(0, sizeInBytes))
        }

        readSoFar += bytes

        val shouldReport = readSoFar >= nextReportAt || readSoFar >= sizeInBytes

        if (shouldReport) {
          // Moving the cursor up and clearing the line rewrites the previous progress line in
          // place instead of appending a new one.
          ttySink.ttyCursorUp(1)
          ttySink.ttyClearLine()
          ttySink.ttyPrintln(formatter.toTtyString(min(readSoFar, sizeInBytes), sizeInBytes))
        }

        // Once every byte has been read, a done message and a blank line follow the final report.
        if (readSoFar >= sizeInBytes) {
          ttySink.ttyPrintln(DockerAgentBundle.message("ContextFolderArchive.done"))
          ttySink.ttyPrintln("")
        }

        // The loop skips thresholds that a large read jumped past. For example, with a batch of
        // 100,000, reading up to 250,000 moves nextReportAt to 300,000.
        while (nextReportAt <= readSoFar) {
          nextReportAt += batch
        }
      }
    }
  }

  fun pathRelativeToBase(path: Path) = FilePathUtil.relativize(basePath, path)

  companion object {
    @Throws(IOException::class)
    private fun TarArchiveOutputStream.addFileToTar(file: Path, entryName: String) {
      // Symlinks are stored as link entries holding their target path; the link is not followed
      // and no content is written.
      if (Files.isSymbolicLink(file)) {
        val tarArchiveEntry = TarArchiveEntry(entryName, TarConstants.LF_SYMLINK)
        tarArchiveEntry.linkName = Files.readSymbolicLink(file).toString()
        this.putArchiveEntry(tarArchiveEntry)
      }
      else {
        val entry = this.createArchiveEntry(file.toFile(), entryName) as TarArchiveEntry

        // Executable files get the rwxr-xr-x bits added to their mode, so they stay runnable when
        // extracted.
        if (file.toFile().canExecute()) {
          // rwxr-xr-x
          entry.mode = entry.mode or 0b111_101_101
        }

        this.putArchiveEntry(entry)

        // Directories get only a header; regular files also have their bytes copied into the
        // entry.
        if (file.toFile().isFile) {
          BufferedInputStream(Files.newInputStream(file)).use { input ->
            ByteStreams.copy(input, this)
          }
        }
      }

      // Every entry, symlink or not, is closed here before the next one can be added.
      this.closeArchiveEntry()
    }
  }
}
