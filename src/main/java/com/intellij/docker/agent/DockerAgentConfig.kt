package com.intellij.docker.agent

import com.github.dockerjava.transport.DockerHttpClient
import com.intellij.docker.agent.client.DockerApacheSocketBasedClient
import com.intellij.docker.agent.settings.DockerAgentAdvancedSettingsProvider
import java.net.Socket

interface DockerAgentConfig {
  val apiUrl: String
  val certificatesPath: String?
  val customHttpClient: () -> DockerHttpClient?
  val advancedSettingsProvider: DockerAgentAdvancedSettingsProvider?

  data class Impl @JvmOverloads constructor(
    override val apiUrl: String,
    override val certificatesPath: String?,
    override val customHttpClient: () -> DockerHttpClient? = { null },
    override val advancedSettingsProvider: DockerAgentAdvancedSettingsProvider? = null
  ) : DockerAgentConfig

  /**
   * The URL is fixed to plain http on loopback, so isTlsVerifyEnabled is false here; each call of
   * customHttpClient builds a new socket-based client that calls socketProvider when it needs a
   * socket.
   */
  class WithConnectionViaSocket(
    socketProvider: () -> Socket
  ) : DockerAgentConfig by Impl(
    apiUrl = "http://127.0.0.1",
    certificatesPath = null,
    customHttpClient = { DockerApacheSocketBasedClient { socketProvider() } },
  )

  companion object {
    private const val HTTP_PROTOCOL_PREFIX = "http://"
    private const val HTTPS_PROTOCOL_PREFIX = "https://"
    private const val TCP_PROTOCOL_PREFIX = "tcp://"

    // Only the https scheme turns this on; certificatesPath has no effect on it.
    val DockerAgentConfig.isTlsVerifyEnabled: Boolean
      get() = apiUrl.startsWith(HTTPS_PROTOCOL_PREFIX)

    @JvmStatic
    fun DockerAgentConfig.getDockerHost(): String =
      apiUrl.replacePrefix(HTTP_PROTOCOL_PREFIX, TCP_PROTOCOL_PREFIX)
        .replacePrefix(HTTPS_PROTOCOL_PREFIX, TCP_PROTOCOL_PREFIX)

    @Suppress("SameParameterValue")
    private fun String.replacePrefix(
      oldPrefix: String,
      newPrefix: String
    ): String = if (this.startsWith(oldPrefix)) {
      // Only a leading prefix is replaced, and only once, so a scheme repeated later in the string
      // is kept.
      newPrefix + this.substring(oldPrefix.length)
    }
    else this
  }
}
