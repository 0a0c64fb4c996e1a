package com.intellij.docker.agent.util

/**
 * A path inside a WSL distribution, as Windows shows it: `\\wsl$\<distribution>\<linux path>`.
 */
class WslPath(val distributionId: String, private val linuxPath: String) {
  fun getLinuxPath(): String = linuxPath

  companion object {
    /** The WSL path for a `\\wsl$\` or `\\wsl.localhost\` path (either slash); null for any other path. */
    @JvmStatic
    fun from(windowsUncPath: String): WslPath? {
      val path = windowsUncPath.replace('/', '\\')
      val prefix = listOf(WSL_PREFIX, WSL_LOCALHOST_PREFIX).firstOrNull { path.startsWith(it, ignoreCase = true) } ?: return null
      val rest = path.substring(prefix.length)
      val distributionId = rest.substringBefore('\\')
      if (distributionId.isEmpty()) return null
      return WslPath(distributionId, "/" + rest.substringAfter('\\', "").replace('\\', '/'))
    }
  }
}
