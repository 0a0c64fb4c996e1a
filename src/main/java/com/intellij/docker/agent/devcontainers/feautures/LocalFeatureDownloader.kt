/*
 * Resolves a locally referenced feature to a directory under the working directory. If that
 * directory is missing, it reports an error through the proxy.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.i18n.DockerAgentBundle
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

class LocalFeatureDownloader(feature: DevcontainerFeature,
                             workingDir: Path,
                             proxy: DevcontainerDataExchangeProxy) : DevcontainerFeatureDownloader(feature, workingDir, proxy) {
  override suspend fun downloadAndExtract(): Path? {
    val featureNamespace = "${feature.ref.namespace}/${feature.ref.id}"
    // Splits on "/" and rejoins with the platform separator, so namespace "a/b" and id "c" become
    // "a\b\c" on Windows.
    val featureRelPath = featureNamespace.split("/").joinToString(File.separator)

    val featureAbsPath = Path.of(workingDir.toString(), featureRelPath)

    // A null return means the feature was not found, and the error has already been reported.
    if (!Files.exists(featureAbsPath)) {
      proxy.error(DockerAgentBundle.message("devcontainers.feature.can.t.be.found", featureAbsPath))
      return null
    }

    return featureAbsPath
  }
}
