package com.intellij.httpClient.execution

import java.net.InetAddress

/**
 * Whether a request host names this machine: "localhost" (or a name under ".localhost") or a
 * loopback address.
 */
internal fun isLocalhost(host: String?): Boolean {
  if (host.isNullOrEmpty()) return false
  val name = host.lowercase()
  if (name == "localhost" || name.endsWith(".localhost")) return true
  // Only literal addresses are checked, so no name lookup happens here.
  val isAddressLiteral = name.all { it.isDigit() || it == '.' } || name.contains(':')
  return isAddressLiteral && runCatching { InetAddress.getByName(name.removePrefix("[").removeSuffix("]")).isLoopbackAddress }.getOrDefault(false)
}
