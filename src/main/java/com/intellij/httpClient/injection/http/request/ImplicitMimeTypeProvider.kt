package com.intellij.httpClient.injection.http.request

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.extensions.ExtensionPointName

/**
 * The mime type of a request body that has no Content-Type header, e.g. from the endpoint the
 * request goes to. Registered under [EP_NAME].
 */
interface ImplicitMimeTypeProvider {
  fun getRequestPayloadMimeType(request: HttpRequest): String?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<ImplicitMimeTypeProvider> = ExtensionPointName.create("com.intellij.httpClient.implicitMimeTypeProvider")
  }
}
