/*
 * Picks a downloader subclass by the feature's source, and provides two helpers for downloaders:
 * saving fetched bytes to a temp file, and unpacking a tar or gzipped tar into the proxy's cache
 * directory under namespace/id.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.feautures.DevcontainerFeature.FeatureSource
import java.nio.file.Path
import java.io.File
import java.nio.file.Files
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class DevcontainerFeatureDownloader(
  protected val feature: DevcontainerFeature,
  protected val workingDir: Path,
  protected val proxy: DevcontainerDataExchangeProxy,
) {

  /**
   * Implementations return the path of the extracted feature, or null.
   */
  abstract suspend fun downloadAndExtract(): Path?

  companion object {

    fun create(workingDir: Path, feature: DevcontainerFeature, proxy: DevcontainerDataExchangeProxy): DevcontainerFeatureDownloader {
      // The when is exhaustive over FeatureSource, so each source maps to exactly one downloader
      // class.
      return when (feature.ref.getSource()) {
        FeatureSource.OCIRegistry -> OCIFeatureDownloader(feature, workingDir, proxy)
        FeatureSource.Local -> LocalFeatureDownloader(feature, workingDir, proxy)
        FeatureSource.DirectTarball -> DirectTarballFeatureDownloader(feature, workingDir, proxy)
      }
    }
  }
}

internal suspend fun saveToTempFile(content: ByteArray, feature: DevcontainerFeature, ext: String): Path {
  val tempPath = withContext(Dispatchers.IO) {
    // The file is created on the IO dispatcher, but the write below runs on the caller's
    // dispatcher.
    Files.createTempFile("devcontainer-${feature.ref.id}-feature-", ext)
  }
  val tempFile = File(tempPath.toUri())
  tempFile.writeBytes(content)
  return tempPath
}

internal fun extractFeature(feature: DevcontainerFeature, tarPath: Path, proxy: DevcontainerDataExchangeProxy): Path {
  // For example, cachePath "/c", namespace "ns" and id "go" give "/c/ns/go"; extracting the same
  // feature again writes into that same directory.
  val targetPath = "${proxy.cachePath}/${feature.ref.namespace}/${feature.ref.id}"
  Files.createDirectories(Path.of(targetPath))
  Files.newInputStream(tarPath).use { input ->
    if (tarPath.fileName.toString().endsWith(".tgz")) {
      GZIPInputStream(input).use { gzip ->
        extractTar(gzip, targetPath)
      }
    }
    else {
      extractTar(input, targetPath)
    }
  }
  return Path.of(targetPath)
}
