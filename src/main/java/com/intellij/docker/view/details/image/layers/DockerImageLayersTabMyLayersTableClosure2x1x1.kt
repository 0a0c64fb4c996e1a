/*
 * Maps a layer to its digest for a table column; a null digest passes through as null.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer

// Digest column: the layer's digest
internal object DockerImageLayersTabMyLayersTableClosure2x1x1 : (DockerImageLayersAnalyzer.Layer) -> String? {
  override fun invoke(layer: DockerImageLayersAnalyzer.Layer): String? = layer.digest
}
