/*
 * Maps paths between Windows and one WSL distribution. Local Windows paths are translated with
 * getWslPath, and any path starting with "/" is treated as a Linux path and translated back with
 * getWindowsPath.
 */
package com.intellij.javascript.nodejs.interpreter.wsl

import com.intellij.execution.wsl.WSLDistribution
import com.intellij.util.PathMapper

class WslPathMapper(private val distribution: WSLDistribution) : PathMapper {

  /**
   * Always reports a mapping, since the distribution can translate paths.
   */
  override fun isEmpty(): Boolean = false

  override fun canReplaceLocal(localPath: String): Boolean =
    distribution.getWslPath(localPath) != null

  override fun convertToRemote(localPath: String): String =
    distribution.getWslPath(localPath) ?: throw IllegalStateException("Cannot convert $localPath")

  override fun canReplaceRemote(remotePath: String): Boolean = remotePath.startsWith("/")

  override fun convertToLocal(remotePath: String): String = distribution.getWindowsPath(remotePath)

  override fun convertToRemote(paths: Collection<String>): List<String> =
    paths.map { convertToRemote(it) }
}
