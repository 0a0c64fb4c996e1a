/*
 * Builds a layer's command label with extra spaces removed. When that result is empty or blank,
 * the missing-value message is shown instead.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer.Layer
import com.intellij.docker.i18n.DockerBundle
import com.intellij.util.text.nullize

internal fun layerCommandLabel(layer: Layer): String {
  return with(DockerImageLayersTab) { layer.command.removeExtraSpaces() }.nullize(true) ?: DockerBundle.message("DockerImageLayersTab.value.missing")
}
