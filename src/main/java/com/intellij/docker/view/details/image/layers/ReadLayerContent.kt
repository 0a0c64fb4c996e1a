/*
 * Reads one file's bytes out of a saved image by scanning the outer tar, then the nested layer
 * tar.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.agent.util.TarCompressionUtil
import java.io.InputStream
import kotlinx.coroutines.flow.firstOrNull

internal suspend fun readLayerContent(stream: InputStream, node: DockerImageLayerFileNodeWrapper): ByteArray? {
  // Find the enclosing tar entry first, then the file entry inside it
  val matchingParentTarWrapper = TarCompressionUtil.getTarEntries(stream)
                                   .firstOrNull { matchesParentTar(it, node) }
                                 ?: return null
  // Returns null when the layer has no stream or no entry matches the path; otherwise the whole
  // entry is read into memory.
  return matchingParentTarWrapper
           .stream
           ?.let { TarCompressionUtil.getTarEntries(it) }
           ?.firstOrNull { matchesPath(it, node) }
           ?.stream
           ?.readAllBytes()
}
