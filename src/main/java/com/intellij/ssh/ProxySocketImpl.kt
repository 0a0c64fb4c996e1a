package com.intellij.ssh

import com.intellij.credentialStore.Credentials
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * A connection to [endpoint] (the SSH server) through [proxy], with the proxy's credentials if it needs them.
 */
data class ProxySocketImpl(val proxy: Proxy, val endpoint: InetSocketAddress, val authCredentials: Credentials?) {
  override fun toString(): String = "${proxy.type()} proxy ${proxy.address()} to ${endpoint.hostString}:${endpoint.port}"
}
