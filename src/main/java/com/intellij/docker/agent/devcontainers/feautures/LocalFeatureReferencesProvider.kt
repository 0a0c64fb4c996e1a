/*
 * Scans the immediate children of a context directory. It returns a relative reference for each
 * subdirectory that holds a devcontainer-feature.json manifest.
 */
package com.intellij.docker.agent.devcontainers.feautures

import java.nio.file.Files
import java.nio.file.Path

class LocalFeatureReferencesProvider : FeatureReferencesProvider {
  override suspend fun getReferences(contextPath: Path): List<DevcontainerFeature.FeatureRef> {
    val refs = ArrayList<DevcontainerFeature.FeatureRef>()
    // use closes the directory stream even if iteration throws.
    Files.newDirectoryStream(contextPath, "*").use { entries ->
      for (entry in entries) {
        if (!Files.isDirectory(entry)) continue
        val manifestPath = Path.of(entry.toString(), "devcontainer-feature.json")
        if (!Files.exists(manifestPath)) continue
        // A directory named foo yields the reference "./foo". Plain files and directories without
        // the manifest are skipped.
        refs.add(DevcontainerFeature.FeatureRef("./${entry.fileName}"))
      }
    }
    return refs
  }
}
