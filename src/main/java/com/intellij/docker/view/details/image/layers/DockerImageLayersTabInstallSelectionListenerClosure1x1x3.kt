package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer.Layer
import javax.swing.JComponent

// Builds the files tree of a layer the first time it is selected after analysis
internal class DockerImageLayersTabInstallSelectionListenerClosure1x1x3(private val tab: DockerImageLayersTab) : (Layer) -> JComponent {
  override fun invoke(layer: Layer): JComponent = DockerImageLayersTab.createFilesTreeFor(layer, tab.project, tab.runtime)
}
