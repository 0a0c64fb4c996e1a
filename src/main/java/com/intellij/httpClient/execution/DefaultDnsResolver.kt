/*
 * Supplies Apache HttpClient's system default DNS resolver as the resolver provider.
 */
package com.intellij.httpClient.execution

import org.apache.http.conn.DnsResolver
import org.apache.http.impl.conn.SystemDefaultDnsResolver

class DefaultDnsResolver : HttpClientDnsResolverProvider {
  override val dnsResolver: DnsResolver
    get() = SystemDefaultDnsResolver.INSTANCE
}
