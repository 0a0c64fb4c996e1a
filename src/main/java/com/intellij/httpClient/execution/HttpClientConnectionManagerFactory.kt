/*
 * Builds a pooled Apache HttpClient connection manager whose socket factories depend on the proxy.
 * With a SOCKS proxy, both schemes open sockets through the proxy and pass it unresolved host
 * names, so names are resolved on the proxy side. Otherwise, plain and TLS factories connect
 * directly, and host lookup goes to the DNS resolver provider service. In both cases the TLS
 * factory uses the given SSL context with the default hostname verifier.
 */
package com.intellij.httpClient.execution

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket
import java.net.URI
import javax.net.ssl.SNIHostName
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import kotlin.jvm.JvmStatic
import org.apache.http.HttpHost
import org.apache.http.config.RegistryBuilder
import org.apache.http.conn.DnsResolver
import org.apache.http.conn.HttpClientConnectionManager
import org.apache.http.conn.socket.ConnectionSocketFactory
import org.apache.http.conn.socket.PlainConnectionSocketFactory
import org.apache.http.conn.ssl.SSLConnectionSocketFactory
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager
import org.apache.http.protocol.HttpContext

object HttpClientConnectionManagerFactory {
  @JvmStatic
  fun getConnectionManager(
    uri: URI?,
    proxy: Proxy?,
    sslContext: SSLContext,
  ): HttpClientConnectionManager {
    // Only SOCKS proxies change the registry; HTTP proxies and a null proxy take the direct
    // branch. A null uri leaves the TLS factory's host null.
    val connectionManager: HttpClientConnectionManager = if (proxy != null && proxy.type() == Proxy.Type.SOCKS) {
      val registry = RegistryBuilder.create<ConnectionSocketFactory>()
        .register("http", SocksPlainConnectionSocketFactory(proxy))
        .register("https", SocksSSLConnectionSocketFactory(uri?.host, sslContext, proxy)).build()
      // we'll try to resolve the address via the proxy
      PoolingHttpClientConnectionManager(registry, FakeDnsResolver())
    }
    else {
      val registry = RegistryBuilder.create<ConnectionSocketFactory>()
        .register("http", PlainConnectionSocketFactory())
        .register("https", HttpClientSSLConnectionSocketFactory(uri?.host, sslContext))
        .build()
      PoolingHttpClientConnectionManager(registry, HttpClientDnsResolverProvider.getInstance().dnsResolver)
    }
    return connectionManager
  }

  private open class HttpClientSSLConnectionSocketFactory constructor(
    private val host: String?,
    sslContext: SSLContext,
  ) : SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.getDefaultHostnameVerifier()) {

    override fun prepareSocket(socket: SSLSocket) {
      super.prepareSocket(socket)
      // For other hosts the base SNI handling stays. For hosts passing isLocalhost, the server
      // name list becomes just host, and the edited parameters take effect once assigned back to
      // the socket.
      if (isLocalhost(host)) {
        val sslParameters = socket.sslParameters
        sslParameters.serverNames = listOf(SNIHostName(host))
        socket.sslParameters = sslParameters
      }
    }
  }

  private class SocksSSLConnectionSocketFactory(host: String?, sslContext: SSLContext, val proxy: Proxy)
    : HttpClientSSLConnectionSocketFactory(host, sslContext) {
    /**
     * Each TLS socket starts as a plain socket routed through the SOCKS proxy, and the base class
     * layers TLS over it after connecting.
     */
    override fun createSocket(context: HttpContext): Socket {
      return Socket(proxy)
    }

    override fun connectSocket(connectTimeout: Int, socket: Socket?, host: HttpHost, remoteAddress: InetSocketAddress, localAddress: InetSocketAddress?, context: HttpContext?): Socket {
      // preserve unresolved address so that Socket class could send CONNECT command with domain name instead of IP address to the proxy
      val remoteAddressUnresolved = InetSocketAddress.createUnresolved(host.hostName, remoteAddress.port)
      return super.connectSocket(connectTimeout, socket, host, remoteAddressUnresolved, localAddress, context)
    }
  }

  private class SocksPlainConnectionSocketFactory(val proxy: Proxy) : PlainConnectionSocketFactory() {
    override fun createSocket(context: HttpContext?): Socket {
      return Socket(proxy)
    }

    override fun connectSocket(connectTimeout: Int, socket: Socket?, host: HttpHost, remoteAddress: InetSocketAddress, localAddress: InetSocketAddress?, context: HttpContext?): Socket {
      // As in the TLS variant, a host such as api.test on port 8080 stays unresolved, so the proxy
      // resolves the name.
      val remoteAddressUnresolved = InetSocketAddress.createUnresolved(host.hostName, remoteAddress.port)
      return super.connectSocket(connectTimeout, socket, host, remoteAddressUnresolved, localAddress, context)
    }
  }

  private class FakeDnsResolver : DnsResolver {
    /**
     * Ignores host and returns one fixed address. The SOCKS factories discard that address and
     * keep only the port the pool pairs with it.
     */
    override fun resolve(host: String): Array<InetAddress> {
      return arrayOf(InetAddress.getByAddress(byteArrayOf(1, 1, 1, 1)))
    }
  }
}
