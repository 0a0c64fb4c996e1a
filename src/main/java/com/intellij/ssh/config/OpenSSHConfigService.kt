/*
 * Supplies the shared OpenSSH client configuration, but only while the "ssh.use.openssh.config"
 * registry flag is on. The parsed result is cached and rebuilt once it is more than ten seconds
 * old. A rebuild parses the user's config file and, on Unix, the system-wide file after it. Files
 * that throw IOException are logged and left out.
 */
package com.intellij.ssh.config

import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.registry.Registry
import com.intellij.ssh.Ssh
import com.intellij.util.SmartList
import java.io.IOException
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.TimeUnit

@Deprecated("Replaced with SshConnectionConfigService")
class OpenSSHConfigService {
  private var config: OpenSSHClientConfig? = null
  private var lastTimeLoadedNanos: Long? = null

  private var lock: Any = Any()

  fun getConfig(): OpenSSHClientConfig? {
    // When the flag is off, the method returns null without reading or updating the cache.
    if (!Registry.`is`("ssh.use.openssh.config")) {
      return null
    }

    // Holding the lock across the age check, the load and both stores means that concurrent
    // callers never parse the files at the same time or see the timestamp updated without the new
    // config.
    synchronized(lock) {
      if (isReloadRequired()) {
        val config = loadConfig()
        this.config = config
        // The timestamp is taken after parsing, so the ten-second window starts when loading
        // finishes.
        lastTimeLoadedNanos = System.nanoTime()
        return config
      }
      return this.config
    }
  }

  private fun isReloadRequired(): Boolean {
    val lastTimeLoadedNanos = this.lastTimeLoadedNanos
    // Elapsed time comes from subtracting nanoTime values, never from comparing them directly; a
    // value loaded at time t is reused until t plus 10,000,000,000 ns has passed.
    return lastTimeLoadedNanos == null || System.nanoTime() - lastTimeLoadedNanos > CACHE_PERIOD_NANOS
  }

  private val unixSystemConfigPath: Path
    get() = Paths.get("/etc/ssh/ssh_config")

  private val userConfigPath: Path
    get() = Ssh.getHomeSshDirectory().resolve("config")

  private fun loadConfig(): OpenSSHClientConfig {
    val paths: MutableList<Path> = ArrayList()
    // The user file is added first, so its settings override the system file through HostConfig's
    // first-match lookup.
    paths.add(userConfigPath)
    if (SystemInfo.isUnix) {
      paths.add(unixSystemConfigPath)
    }

    // Off Unix there is only the user path, giving a list with zero or one entry.
    val repositories = if (paths.size == 1) {
      val path = tryParse(paths.first())
      if (path == null) SmartList<OpenSSHConfig>() else SmartList(path)
    }
    else {
      paths.mapNotNull { tryParse(it) }
    }

    return OpenSSHClientConfig(repositories)
  }

  private fun tryParse(path: Path): OpenSSHConfig? {
    try {
      return OpenSSHConfig.parseFile(path.toString())
    }
    catch (e: IOException) {
      LOG.debug("Failed to parse OpenSSH configuration file: $path", e)
      // Null lets the caller drop this file and keep any others.
      return null
    }
  }

  companion object {
    private val LOG = Logger.getInstance(OpenSSHConfigService::class.java)

    @JvmStatic
    fun getInstance(): OpenSSHConfigService {
      return service<OpenSSHConfigService>()
    }

    private val CACHE_PERIOD_NANOS = TimeUnit.SECONDS.toNanos(10)
  }
}
