/*
 * Consumes the entries of a saved image tar stream. Entries ending in .json are read whole into
 * jsonFiles, keyed by entry name. Each nested tar entry, taken to be a layer, is walked to build a
 * FileInfo list, which is stored in layer2Files under the layer's entry name. Inner entries that
 * isFileOpenable accepts get a temp copy for preview under tempFilesForPreviewRoot, which is
 * resolved only when the first such copy is made. Both maps are filled in place for the caller,
 * and all other entries are ignored.
 */
package com.intellij.docker.agent.image.layers

import com.intellij.docker.agent.util.TarCompressionUtil
import com.intellij.docker.agent.util.TarEntryWrapper
import com.intellij.docker.agent.util.nullize

import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.file.Files
import java.nio.file.Path
import java.util.stream.Collectors

import kotlin.io.path.createTempFile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.cancellable

internal class LayerEntryCollector(
  private val layer2Files: MutableMap<String, List<DockerImageLayersAnalyzer.FileInfo>>,
  private val jsonFiles: MutableMap<String, String>,
  private val isFileOpenable: (String) -> Boolean,
  private val force: Boolean,
  private val tempFilesForPreviewRoot: Lazy<Path>,
) : FlowCollector<TarEntryWrapper> {
  override suspend fun emit(value: TarEntryWrapper) {
    val (tarArchiveInputStream, tarArchiveEntry) = value
    if (!tarArchiveEntry.isDirectory && tarArchiveEntry.name.endsWith(".json")) {
      withContext(Dispatchers.IO) {
        // Lines are joined with no separator, so line breaks are lost, and a repeated entry name
        // overwrites the earlier text.
        val reader = BufferedReader(InputStreamReader(tarArchiveInputStream))
        jsonFiles[tarArchiveEntry.name] = reader.lines().collect(Collectors.joining())
      }
      // Returning here keeps a .json entry from also being tested as a nested tar.
      return
    }

    if (!tarArchiveEntry.isDirectory && tarArchiveEntry.isTarFile()) {
      val fileInfos = mutableListOf<DockerImageLayersAnalyzer.FileInfo>()
      // Making the flow cancellable lets coroutine cancellation stop the walk between inner
      // entries.
      TarCompressionUtil.getTarEntries(tarArchiveInputStream).cancellable().collect {
        val (lTarArchiveInputStream, lTarArchiveEntry) = it
        // Openable files are copied to a temp file for preview; files of 20 MiB or more are skipped unless forced
        val tmpFile: Path? = if (!lTarArchiveEntry.isDirectory && isFileOpenable(lTarArchiveEntry.name)) {
          if (lTarArchiveEntry.size < 20 * 1024 * 1024 || force) {
            createTempFile(directory = tempFilesForPreviewRoot.value)
          } else {
            DockerImageLayersAnalyzer.LOG.error("Openable file is too big, ignore it. file: " + lTarArchiveEntry.name + ", size: " + lTarArchiveEntry.size)
            // A skipped file is still listed, just with a null preview path.
            null
          }
        } else null
        tmpFile?.let { tempFile ->
          withContext(Dispatchers.IO) {
            // The whole inner entry is read into memory before it is written.
            Files.write(tempFile, lTarArchiveInputStream.readAllBytes())
          }
        }
        // The first name is the outer layer entry and the second is the path inside the layer.
        fileInfos.add(DockerImageLayersAnalyzer.FileInfo(
          tarArchiveEntry.name,
          tmpFile,
          lTarArchiveEntry.isDirectory,
          lTarArchiveEntry.name,
          lTarArchiveEntry.size,
          lTarArchiveEntry.linkName.nullize()
        ))
      }
      layer2Files[tarArchiveEntry.name] = fileInfos
    }
  }
}
