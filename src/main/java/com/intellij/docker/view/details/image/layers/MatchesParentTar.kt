/*
 * Tests whether a tar entry is the layer tar that holds the node's file.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.util.TarEntryWrapper

internal fun matchesParentTar(wrapper: TarEntryWrapper, node: DockerImageLayerFileNodeWrapper): Boolean = wrapper.entry.name == node.info.parentTarFileName
