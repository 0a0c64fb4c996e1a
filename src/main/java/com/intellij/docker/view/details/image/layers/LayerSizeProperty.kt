/*
 * Exposes Layer::size as a property reference, so callers can read a layer's size through it.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.image.layers.DockerImageLayersAnalyzer.Layer

internal val layerSizeProperty = Layer::size
