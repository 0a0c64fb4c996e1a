package com.intellij.docker.agent.util

import com.intellij.docker.agent.DockerConnectionInfo

/**
 * Reads the connection settings from the shell text that "minikube docker-env" prints
 * (`export KEY="value"` lines, or `SET KEY=value` for cmd), up to the first comment.
 */
object ExportsListParser {
  private val KNOWN_KEYS = setOf("DOCKER_HOST", "DOCKER_CERT_PATH", "DOCKER_TLS_VERIFY")

  /**
   * @param ignoredKeys keys the text may carry besides the Docker ones
   * @throws IllegalArgumentException when the text sets no DOCKER_HOST or sets a key neither known nor ignored
   */
  @JvmStatic
  fun parseShellStyleExportsList(text: String, ignoredKeys: Set<String>): DockerConnectionInfo {
    val values = HashMap<String, String>()
    val cmdStyle = text.lineSequence().any { it.trimStart().startsWith("SET ", ignoreCase = true) }
    for (token in ParametersListParser.parse(if (cmdStyle) text.replace("\\", "\\\\") else text)) {
      if (token.startsWith("#") || token.equals("REM", ignoreCase = true)) break
      if (token.equals("export", ignoreCase = true) || token.equals("set", ignoreCase = true)) continue
      val key = token.substringBefore('=', "")
      if (key.isEmpty()) continue
      when (key) {
        in KNOWN_KEYS -> values[key] = token.substringAfter('=')
        in ignoredKeys -> {}
        else -> throw IllegalArgumentException("Unexpected variable $key in: $text")
      }
    }
    val host = values["DOCKER_HOST"].nullize() ?: throw IllegalArgumentException("DOCKER_HOST is not set in: $text")
    val certPath = values["DOCKER_CERT_PATH"].takeIf { values["DOCKER_TLS_VERIFY"].nullize() != null }.nullize()
    return DockerConnectionInfo(host, certPath)
  }
}
