package com.intellij.httpClient.injection.http.request

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.extensions.ExtensionPointName

/**
 * Injects languages into the body of requests of one kind (WEBSOCKET messages, GRAPHQL queries...),
 * beside the injection by Content-Type. Registered under [EP_NAME].
 */
interface HttpClientCustomBodyInjector {
  fun isApplicable(request: HttpRequest): Boolean

  fun provideInjection(registrar: MultiHostRegistrar, message: HttpRequestMessagesGroup)

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<HttpClientCustomBodyInjector> = ExtensionPointName.create("com.intellij.httpClient.customBodyInjector")

    fun findAllApplicable(request: HttpRequest): List<HttpClientCustomBodyInjector> = EP_NAME.extensionList.filter { it.isApplicable(request) }
  }
}
