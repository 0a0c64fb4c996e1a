/*
 * Asks the JVM's default ProxySelector about a socket URI for host:port and turns the first
 * non-direct proxy into an SshProxyConfig without credentials. It returns null when no selector is
 * set, only direct connections are offered, the address is not an InetSocketAddress, or the proxy
 * is neither HTTP nor SOCKS.
 */
package com.intellij.ssh.config

import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.URI

/**
 * The proxy that the IDE-wide settings (the JVM's default proxy selector) choose for a connection to host:port.
 */
class SshIdeGlobalProxyGetter {
  fun getIdeWideProxy(host: String, port: Int): SshProxyConfig? {
    val selector = ProxySelector.getDefault() ?: return null
    val proxy = selector.select(URI("socket", null, host, port, null, null, null)).firstOrNull { it.type() != Proxy.Type.DIRECT }
                ?: return null
    val address = proxy.address() as? InetSocketAddress ?: return null
    return when (proxy.type()) {
      Proxy.Type.HTTP -> SshProxyConfig.HTTP(address.hostString, address.port, null)
      Proxy.Type.SOCKS -> SshProxyConfig.SOCKS(address.hostString, address.port, null)
      else -> null
    }
  }

  companion object {
    private val instance = SshIdeGlobalProxyGetter()

    @JvmStatic
    fun getInstance(): SshIdeGlobalProxyGetter = instance
  }
}
