/*
 * Returns a layer's details panel by passing the layer and the tab's project to the companion's
 * createDetailsPanelFor.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer.Layer
import javax.swing.JComponent

internal fun DockerImageLayersTab.layerDetailsPanel(layer: Layer): JComponent {
  return DockerImageLayersTab.createDetailsPanelFor(layer, project)
}
