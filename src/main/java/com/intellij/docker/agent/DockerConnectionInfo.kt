package com.intellij.docker.agent

import com.intellij.docker.agent.util.ParametersListParser
import com.intellij.docker.agent.util.Platform
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.toSystemIndependentName
import com.intellij.docker.agent.util.unquote
import org.jetbrains.annotations.VisibleForTesting
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset

private val logger: Logger by lazy { LoggerFactory.getLogger(DockerConnectionInfo::class.java) }

private const val DOCKER_OPTS_FILE_PATH = "/etc/default/docker"
private const val DOCKER_OPTS_INIT_VAR_PREFIX = "DOCKER_OPTS="
private const val TLS_CERT_OPTION = "--tlscert"
private const val HOST_OPTION_LONG = "--host"
private const val HOST_OPTION = "-H"

/**
 * Loads user settings for connection to docker host.
 *
 * Environment variables are checked first. Then, on Linux only,
 * the `DOCKER_OPTS` variable in file `/etc/default/docker` is looked for.
 */
fun loadDockerConnectionDefaults(): DockerConnectionInfo? =
  fromEnvVars() ?: fromDockerOptsFile()

/**
 * Returns null when `DOCKER_HOST` is unset. The cert path is kept only when `DOCKER_TLS_VERIFY`
 * exists, whatever its value, and an empty path is dropped.
 */
private fun fromEnvVars() = System.getenv("DOCKER_HOST")?.let { host ->
  DockerConnectionInfo(
    host = host.replaceAnyHost(),
    certPath = System.getenv("DOCKER_CERT_PATH")
      ?.takeIf { System.getenv("DOCKER_TLS_VERIFY") != null }
      ?.nullize()?.replaceLinuxHome()
  )
}

private fun String.replaceAnyHost(): String = replace("0.0.0.0", "127.0.0.1")

private fun String.replaceLinuxHome() = when {
  // For example, `~/certs` becomes the `user.home` value followed by `/certs`. Paths not starting
  // with `~` and non-Unix platforms are returned unchanged.
  Platform.isUnix() && startsWith("~") -> System.getProperty("user.home") + substringAfter("~")
  else ->
    this
}

private fun loadLines(): List<String> {
  val inputStream = FileInputStream(DOCKER_OPTS_FILE_PATH)
  return InputStreamReader(inputStream, Charset.defaultCharset()).use { it.readLines() }
}

private fun fromDockerOptsFile(): DockerConnectionInfo? {
  // Off Linux the file is never opened.
  if (!Platform.isLinux()) return null
  try {
    // The first `DOCKER_OPTS=` line that yields a host wins, and later lines are parsed only while
    // earlier ones give null. A missing or unreadable file ends in the IOException branch and a
    // null result.
    return loadLines()
      .filter { it.startsWith(DOCKER_OPTS_INIT_VAR_PREFIX) }
      .firstNotNullOfOrNull { line ->
        val value = line.substringAfter(DOCKER_OPTS_INIT_VAR_PREFIX).unquote()
        value.parseInitVar()
      }
  }
  catch (e: IOException) {
    logger.debug(e.message, e)
    return null
  }
}

@VisibleForTesting
fun String.parseInitVar(): DockerConnectionInfo? {
  var host: String? = null
  var certsFolder: String? = null
  iterateOptionKeyValues(
    setOf(HOST_OPTION, HOST_OPTION_LONG, TLS_CERT_OPTION)) { key, value ->
    when (key) {
      // If the host option appears several times, the last value wins.
      HOST_OPTION_LONG, HOST_OPTION -> host = value
      TLS_CERT_OPTION -> {
        // The option names a certificate file, so its folder is kept: `~/.docker/cert.pem` gives
        // `~/.docker`. A bare file name with no `/` gives an empty string and leaves any earlier
        // folder unchanged.
        val mayBeFolder = value.toSystemIndependentName().substringBeforeLast('/', "")
        if (mayBeFolder.isNotEmpty()) {
          certsFolder = mayBeFolder
        }
      }
    }
  }
  // Without a host the result is null, even when a cert folder was found.
  return host?.let { DockerConnectionInfo(it.replaceAnyHost(), certsFolder?.replaceLinuxHome()) }
}

private fun String.iterateOptionKeyValues(keySet: Set<String>, handler: (key: String, value: String) -> Unit) {
  var prevKey: String? = null
  for (next in ParametersListParser.parse(this)) {
    when {
      prevKey == null -> {
        // A token without `=` gives an empty key here and is handled as a possible standalone key.
        val key = next.substringBefore('=', "").nullize()
        when {
          key != null -> {
            if (key in keySet) {
              handler(key, next.substringAfter('=', next))
            }
          }
          else -> if (next in keySet) {
            prevKey = next
          }
        }
      }
      else -> {
        // The token after a standalone key is always taken as its value, even if it looks like an
        // option.
        handler(prevKey, next)
        prevKey = null
      }
    }
  }
}

/**
 * Address of a Docker daemon and the folder of its TLS certificates, if any.
 */
data class DockerConnectionInfo(val host: String, val certPath: String?)
