package com.intellij.docker.agent.util

/**
 * A web address as the user typed it, with or without "http://" or "https://".
 */
data class WebAddress(val address: String) {
  val hasProtocol: Boolean get() = PROTOCOL.containsMatchIn(address)

  fun withoutProtocol(): WebAddress = WebAddress(address.replace(PROTOCOL, ""))

  fun withHttpsProtocol(): WebAddress = WebAddress("https://" + withoutProtocol().address)

  fun equalsWithoutProtocol(other: String): Boolean = withoutProtocol() == WebAddress(other).withoutProtocol()

  /**
   * The address followed by [path], e.g. a request URL.
   */
  operator fun plus(path: String): String = address + path

  override fun toString(): String = address

  private companion object {
    val PROTOCOL = Regex("^https?://", RegexOption.IGNORE_CASE)
  }
}

/**
 * The address as given when it names a protocol, else with "https://".
 */
fun WebAddress.withHttpsProtocolIfWithoutProtocol(): WebAddress = if (hasProtocol) this else withHttpsProtocol()
