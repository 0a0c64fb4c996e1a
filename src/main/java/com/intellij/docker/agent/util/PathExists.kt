package com.intellij.docker.agent.util

import java.nio.file.Files
import java.nio.file.Path

/**
 * A singleton that checks for the existence of a path.
 */
internal object PathExists : (Path) -> Boolean {
  override fun invoke(path: Path): Boolean {
    // Follows symbolic links; returns false when existence cannot be determined.
    return Files.exists(path)
  }
}
