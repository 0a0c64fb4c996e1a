package com.intellij.swagger.core

import com.intellij.util.Url
import java.nio.file.Path

/**
 * Where a remote file is downloaded to, and the url it comes from.
 */
data class FileCoordinates(val path: Path, val remoteUrl: Url)
