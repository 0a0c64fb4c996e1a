/*
 * Saves extracted bytes as a scratch file in a folder named after the shortened image id.
 */
package com.intellij.docker.view.details.image.layers

import com.intellij.docker.utils.getOrCreateScratchFile
import com.intellij.docker.view.details.shortenDockerId
import com.intellij.openapi.vfs.VirtualFile

internal fun scratchFile(owner: DockerImageLayerDownloadNonOpenableFile, node: DockerImageLayerFileNodeWrapper, content: ByteArray): VirtualFile {
  val fileName = "docker_image_${owner.image.id.shortenDockerId()}/${relativeEntryPath(node.info.path)}"
  return getOrCreateScratchFile(fileName, content, true)
}

/**
 * Splits on both slash kinds and drops ".." parts, so "a/../b\c" becomes "a/b/c".
 */
private fun relativeEntryPath(entryPath: String): String =
  entryPath.split('/', '\\').filter { it != ".." }.joinToString("/")
