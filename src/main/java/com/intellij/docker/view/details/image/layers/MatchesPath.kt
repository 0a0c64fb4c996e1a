/*
 * Tests whether a tar entry's name equals the node's exact file path.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.util.TarEntryWrapper

internal fun matchesPath(wrapper: TarEntryWrapper, node: DockerImageLayerFileNodeWrapper): Boolean = wrapper.entry.name == node.info.path
