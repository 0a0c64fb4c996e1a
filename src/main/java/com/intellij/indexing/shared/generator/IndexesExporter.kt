package com.intellij.indexing.shared.generator

import com.intellij.indexing.shared.metadata.SharedIndexMetadata
import com.intellij.indexing.shared.platform.api.SharedIndexInfrastructureVersion
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import java.nio.file.Files

/**
 * Plain stand-in for the export engine, which indexes a chunk's files with the IDE's indexes and packs them into a
 * shared index: that engine is the host's and is not rebuilt here. This one writes only the chunk's metadata
 * (the infrastructure version) to the request's output folder and logs that no index was built.
 */
object IndexesExporter {
  fun exportIndexesChunk(project: Project, request: IndexesExporterRequest, indicator: ProgressIndicator) {
    val version = SharedIndexInfrastructureVersion.getIdeVersion()
      .let { request.testOnlyIndexVersionModifier?.apply(it) ?: it }
    Files.createDirectories(request.outputDir)
    val metadataFile = request.outputDir.resolve(request.namePrefix + ".metadata.json")
    Files.write(metadataFile, SharedIndexMetadata.writeVersionInfo(version))
    logger<IndexesExporter>().warn("No index engine here: wrote only $metadataFile for ${request.chunk} of $project")
  }
}
