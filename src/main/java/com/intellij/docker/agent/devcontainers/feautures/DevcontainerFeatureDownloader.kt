package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.feautures.DevcontainerFeature.FeatureSource
import java.nio.file.Path

abstract class DevcontainerFeatureDownloader(
  protected val feature: DevcontainerFeature,
  protected val workingDir: Path,
  protected val proxy: DevcontainerDataExchangeProxy,
) {

  /**
   * Returns the path where the feature's files end up after download and extraction.
   */
  abstract suspend fun downloadAndExtract(): Path

  companion object {

    /**
     * The when has no else, so a new FeatureSource value will not compile until a downloader for
     * it is added here.
     */
    fun create(workingDir: Path, feature: DevcontainerFeature, proxy: DevcontainerDataExchangeProxy): DevcontainerFeatureDownloader {
      return when (feature.ref.source) {
        FeatureSource.OCIRegistry -> OCIFeatureDownloader(feature, workingDir, proxy)
        FeatureSource.Local -> LocalFeatureDownloader(feature, workingDir, proxy)
        FeatureSource.DirectTarball -> DirectTarballFeatureDownloader(feature, workingDir, proxy)
      }
    }
  }
}
