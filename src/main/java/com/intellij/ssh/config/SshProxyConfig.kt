/*
 * Describes the proxy an SSH connection passes through before the server: HTTP or SOCKS by
 * subtype, with the proxy's host, port and optional credentials.
 */
package com.intellij.ssh.config

import com.intellij.credentialStore.Credentials

sealed class SshProxyConfig {
  abstract val host: String
  abstract val port: Int
  abstract val credentials: Credentials?

  data class HTTP(override val host: String, override val port: Int, override val credentials: Credentials?) : SshProxyConfig()

  data class SOCKS(override val host: String, override val port: Int, override val credentials: Credentials?) : SshProxyConfig()
}
