/*
 * Creates the per-image temporary directory for preview copies, with a prefix built from the short
 * image id without its sha prefix, and marks it for deletion when the JVM exits.
 */
package com.intellij.docker.agent.image.layers

import com.intellij.docker.agent.util.DockerUtil
import com.intellij.docker.agent.util.trimShaPrefix
import org.apache.commons.io.FileUtils
import java.nio.file.Files
import java.nio.file.Path

internal class DockerImageLayersAnalyzerAnalyzeTempFilesForPreviewRootClosure2(private val analyzer: DockerImageLayersAnalyzer) : () -> Path {
  override fun invoke(): Path {
    val imageId = DockerUtil.shortedId(analyzer.image.imageId).trimShaPrefix()
    val prefix = "docker_image_$imageId"
    return Files.createTempDirectory(prefix).also {
      FileUtils.forceDeleteOnExit(it.toFile())
    }
  }
}
