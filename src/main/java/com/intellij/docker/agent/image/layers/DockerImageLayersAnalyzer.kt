package com.intellij.docker.agent.image.layers

import org.apache.commons.compress.archivers.tar.TarArchiveEntry

private const val OPENABLE_FILE_LIMIT = 20 * 1024 * 1024

/**
 * Matching is by name suffix only, so a compressed layer named with ".tgz" counts as a tar file
 * too.
 */
private fun TarArchiveEntry.isTarFile() = listOf(".tar", ".tar.gz", ".tgz").any { name.endsWith(it) }
