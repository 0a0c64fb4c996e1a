package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer

// Command column: the command that made the layer
internal object DockerImageLayersTabMyLayersTableClosure2x1x2 : (DockerImageLayersAnalyzer.Layer) -> String? {
  override fun invoke(layer: DockerImageLayersAnalyzer.Layer): String? = layer.command
}
