package com.intellij.ssh.config

import com.intellij.openapi.util.SystemInfo
import com.intellij.ssh.Ssh
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

object OpenSSHConfigUtil {
  @JvmStatic
  val defaultKnownHostsFiles: List<Path>
    get() = listOf(Ssh.getHomeSshDirectory().resolve("known_hosts"))

  /**
   * Private keys that OpenSSH offers when the configuration names none.
   */
  @JvmStatic
  val defaultIdentityFiles: List<Path>
    get() = listOf("id_ed25519", "id_ecdsa", "id_rsa").map { Ssh.getHomeSshDirectory().resolve(it) }

  @JvmStatic
  val userConfigPath: Path
    get() = Ssh.getHomeSshDirectory().resolve("config")

  @JvmStatic
  val systemConfigPath: Path?
    get() = if (SystemInfo.isUnix) Paths.get("/etc/ssh/ssh_config") else null

  /**
   * The user's file, then the system-wide one; the first value found wins. Missing or unreadable files are skipped.
   */
  @JvmStatic
  @JvmOverloads
  fun loadClientConfig(paths: List<Path> = listOfNotNull(userConfigPath, systemConfigPath)): OpenSSHClientConfig =
    OpenSSHClientConfig(paths.filter { Files.isRegularFile(it) }.mapNotNull {
      try {
        OpenSSHConfig.parseFile(it.toString())
      }
      catch (e: IOException) {
        null
      }
    })

  /**
   * Expands a leading `~` of a path in the configuration.
   */
  @JvmStatic
  fun expandPath(path: String): Path =
    if (path == "~" || path.startsWith("~/")) Paths.get(System.getProperty("user.home") + path.substring(1)) else Paths.get(path)
}
