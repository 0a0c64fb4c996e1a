package com.intellij.docker.agent.util

/** The start of a path inside a WSL distribution as Windows shows it: `\\wsl$\<distribution>\...`. */
const val WSL_PREFIX: String = "\\\\wsl\$\\"

internal const val WSL_LOCALHOST_PREFIX: String = "\\\\wsl.localhost\\"

/**
 * A Windows path as WSL mounts it: `C:\Users\me` becomes `/mnt/c/Users/me`; a path without a drive only has its
 * separators turned.
 */
fun winPath2WslPath(windowsPath: String): String {
  val path = windowsPath.replace('\\', '/')
  if (path.length < 2 || path[1] != ':' || !path[0].isLetter()) return path
  return "/mnt/" + path[0].lowercaseChar() + path.substring(2)
}
