/*
 * Shortens a digest to the characters at index 7 through 14, so "sha256:0123456789ab" gives
 * "01234567". A null or blank digest shows the missing-value message.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer.Layer
import com.intellij.docker.i18n.DockerBundle
import com.intellij.util.text.nullize

internal fun layerDigestLabel(layer: Layer): String {
  return layer.digest?.nullize(true)?.substring(7, 15) ?: DockerBundle.message("DockerImageLayersTab.value.missing")
}
