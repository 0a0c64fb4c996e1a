package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer

// Size column: the layer's size as the engine prints it
internal object DockerImageLayersTabMyLayersTableClosure2x1x3 : (DockerImageLayersAnalyzer.Layer) -> String? {
  override fun invoke(layer: DockerImageLayersAnalyzer.Layer): String? = layer.size
}
