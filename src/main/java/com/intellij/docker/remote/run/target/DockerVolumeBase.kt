package com.intellij.docker.remote.run.target

import com.intellij.openapi.util.io.FileUtil

/**
 * A volume of a Docker run target, mounted in the container at [targetRoot].
 */
abstract class DockerVolumeBase(open val targetRoot: String) {
  /**
   * Canonicalised with '/' as separator, so "/app" plus "src/../x" becomes "/app/x".
   */
  open fun resolveTargetPath(relativePath: String): String = FileUtil.toCanonicalPath("$targetRoot/$relativePath", '/')
}
