/*
 * Runs the download of a layer file node under a background progress indicator with the standard
 * downloading text.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.ide.IdeBundle
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress

suspend fun DockerImageLayerDownloadNonOpenableFile.downloadNodeInBackground(project: Project, node: DockerImageLayerFileNodeWrapper) {
  withBackgroundProgress(project, IdeBundle.message("progress.text.downloading")) {
    downloadNodeFile(node, project)
  }
}
