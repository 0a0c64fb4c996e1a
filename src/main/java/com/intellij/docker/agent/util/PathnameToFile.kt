package com.intellij.docker.agent.util

import java.io.File

/**
 * A singleton that converts a pathname to a File object.
 */
internal object PathnameToFile : (String) -> File {
  override fun invoke(pathname: String): File {
    // No filesystem access; the file need not exist.
    return File(pathname)
  }
}
