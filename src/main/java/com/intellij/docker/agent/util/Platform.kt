/*
 * Reads os.name once, lowercased with the English locale, and tests its prefix; isUnix only means
 * not Windows, so Mac and Linux both count.
 */
package com.intellij.docker.agent.util

import java.util.Locale

/**
 * The operating system the agent runs on.
 */
object Platform {
  private val osName: String = System.getProperty("os.name").lowercase(Locale.ENGLISH)

  @JvmStatic
  fun isWindows(): Boolean = osName.startsWith("windows")

  @JvmStatic
  fun isMac(): Boolean = osName.startsWith("mac")

  @JvmStatic
  fun isLinux(): Boolean = osName.startsWith("linux")

  @JvmStatic
  fun isUnix(): Boolean = !isWindows()
}
