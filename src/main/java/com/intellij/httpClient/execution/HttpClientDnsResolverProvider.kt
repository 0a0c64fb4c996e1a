/*
 * Declares the application service that supplies the DNS resolver for direct connections.
 * getInstance throws a RuntimeException naming the class, its class loader and the current client
 * id when no service is found.
 */
package com.intellij.httpClient.execution

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import org.apache.http.conn.DnsResolver

interface HttpClientDnsResolverProvider {
  val dnsResolver: DnsResolver
  companion object {
    fun getInstance(): HttpClientDnsResolverProvider {
      val serviceClass = HttpClientDnsResolverProvider::class.java
      return ApplicationManager.getApplication().getService(serviceClass) ?: throw RuntimeException(
        "Cannot find service " + serviceClass.name + " (classloader=" + serviceClass.classLoader +
        ", client=" + ClientId.getCurrentOrNull() + ")")
    }
  }
}
