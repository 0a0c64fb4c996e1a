package com.intellij.httpClient.execution.auth

import com.intellij.httpClient.execution.RestClientRequest
import org.apache.http.client.CredentialsProvider
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the credentials set up for each request while it is being sent, and drops them once the
 * request is done.
 */
object HttpClientAuthConfigurationManager {
  private val configurations = ConcurrentHashMap<RestClientRequest, CredentialsProvider>()

  @JvmStatic
  fun register(request: RestClientRequest, credentialsProvider: CredentialsProvider) {
    configurations[request] = credentialsProvider
  }

  @JvmStatic
  fun getCredentialsProvider(request: RestClientRequest): CredentialsProvider? = configurations[request]

  @JvmStatic
  fun cleanUp(request: RestClientRequest) {
    configurations.remove(request)?.clear()
  }
}
