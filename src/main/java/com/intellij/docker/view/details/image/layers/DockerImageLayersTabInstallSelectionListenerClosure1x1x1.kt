package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer.Layer
import javax.swing.JComponent

// Builds the details panel of a layer the first time it is selected
internal class DockerImageLayersTabInstallSelectionListenerClosure1x1x1(private val tab: DockerImageLayersTab) : (Layer) -> JComponent {
  override fun invoke(layer: Layer): JComponent = DockerImageLayersTab.createDetailsPanelFor(layer, tab.project)
}
