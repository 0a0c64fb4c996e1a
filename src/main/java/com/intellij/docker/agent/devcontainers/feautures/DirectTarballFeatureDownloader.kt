/*
 * Fetches a feature tarball over HTTPS through the proxy. It saves the tarball to a temp file and
 * extracts it with inherited helpers.
 */
package com.intellij.docker.agent.devcontainers.feautures

import java.nio.file.Path
import kotlin.coroutines.cancellation.CancellationException

/**
 * Downloads a feature published as a plain tarball under its namespace host.
 */
class DirectTarballFeatureDownloader(
  feature: DevcontainerFeature,
  workingDir: Path,
  proxy: DevcontainerDataExchangeProxy
) : DevcontainerFeatureDownloader(feature, workingDir, proxy) {
  override suspend fun downloadAndExtract(): Path? {
    val url = "https://${feature.ref.namespace}/devcontainer-feature-${feature.ref.id}.tgz"
    val data = try {
      proxy.httpGetBin(url, mapOf("user-agent" to "devcontainer", "Accept" to "application/x-gzip"))
    }
    catch (e: CancellationException) {
      throw e
    }
    catch (e: Throwable) {
      error("Download from $url failed with ${e.message ?: "unknown error"}")
    } ?: return null
    val localTarball = saveToTempFile(data, feature, ".tgz")
    return extractFeature(feature, localTarball, proxy)
  }
}
