/*
 * Returns a layer's files tree panel by passing the layer, the tab's project and its runtime to
 * the companion's createFilesTreeFor.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer.Layer
import javax.swing.JComponent

internal fun DockerImageLayersTab.layerFilesTreePanel(layer: Layer): JComponent {
  return DockerImageLayersTab.createFilesTreeFor(layer, project, runtime)
}
