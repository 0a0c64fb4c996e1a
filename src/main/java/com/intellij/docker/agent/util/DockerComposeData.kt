/*
 * Holds a compose service's name, project, working directory, file set and version, where the
 * version is parsed from a dotted string and can be ordered. Parsing reads at most three
 * dot-separated parts, and comparison checks major, then minor, then bugfix.
 */
package com.intellij.docker.agent.util

import java.io.File
import org.jetbrains.annotations.Nls

data class DockerComposeData(
  @Nls val service: String,
  @Nls val project: String,
  val workingDir: String,
  val files: Set<File>,
  val version: Version,
) {
  data class Version(
    val major: Int,
    val minor: Int,
    val bugfix: Int,
  ) {
    operator fun compareTo(version: Version): Int {
      return compareTo(version.major, version.minor, version.bugfix)
    }

    fun compareTo(major: Int, minor: Int, bugfix: Int): Int {
      // Returns the first non-zero difference, so only the sign is meaningful, e.g. 2.1.0 against
      // 2.3.5 yields -2 from the minor parts.
      this.major.minus(major).takeIf { it != 0 }?.let { return@compareTo it }
      this.minor.minus(minor).takeIf { it != 0 }?.let { return@compareTo it }
      return this.bugfix.minus(bugfix)
    }

    companion object {
      fun from(versionString: String): Version? {
        // Trailing empty parts are dropped, so an empty string yields null.
        val versionChunks = versionString.split("\\.".toRegex())
          .dropLastWhile { it.isEmpty() }
          .takeIf { it.isNotEmpty() }
          ?: return null
        val major = parseNumber(versionChunks[0]).takeIf { it >= 0 } ?: return null
        var minor = if (versionChunks.size > 1) parseNumber(versionChunks[1]) else 0
        // An unreadable part becomes 0 and ends parsing, so "2.x.7" gives 2.0.0 and "2.17.x" gives
        // 2.17.0.
        if (minor < 0) {
          minor = 0
          return Version(major, minor, 0)
        }
        var bugfix = if (versionChunks.size > 2) parseNumber(versionChunks[2]) else 0
        if (bugfix < 0) {
          bugfix = 0
          return Version(major, minor, bugfix)
        }
        return Version(major, minor, bugfix)
      }

      private fun parseNumber(num: String): Int {
        // Keeps only leading digits, e.g. "12-beta" becomes 12; a chunk not starting with a digit
        // gives -1.
        val d = num.replaceFirst("(\\d+).*".toRegex(), "$1")
        return d.toIntOrNull() ?: -1
      }
    }
  }
}
