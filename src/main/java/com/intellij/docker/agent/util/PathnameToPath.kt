package com.intellij.docker.agent.util

import java.nio.file.Path
import java.nio.file.Paths

/**
 * A singleton that converts a pathname to a Path object.
 */
internal object PathnameToPath : (String) -> Path {
  override fun invoke(pathname: String): Path {
    // Throws InvalidPathException for a malformed pathname; no filesystem access happens.
    return Paths.get(pathname)
  }
}
