package com.intellij.httpClient.execution.common

import com.intellij.openapi.extensions.ExtensionPointName

/**
 * One kind of request the client can run (HTTP, WebSocket, GraphQL...): which methods and schemes
 * it takes, how it converts and sends them. Registered under [EP_NAME].
 */
interface RequestExecutionSupport<T : CommonClientRequest> {
  fun canProcess(requestContext: RequestContext): Boolean

  fun getRequestHandler(): RequestHandler<T>

  fun getRequestConverter(): RequestConverter<T>

  fun supportedMethods(): Collection<String>

  val supportedSchemes: List<String>

  /**
   * Whether a request URL without a scheme gets the first supported scheme.
   */
  val needsScheme: Boolean
    get() = false

  companion object All {
    @JvmField
    val EP_NAME: ExtensionPointName<RequestExecutionSupport<*>> = ExtensionPointName.create("com.intellij.httpClient.requestExecutionSupport")

    @JvmStatic
    fun forContext(requestContext: RequestContext): RequestExecutionSupport<*>? =
      EP_NAME.extensionList.firstOrNull { it.canProcess(requestContext) }

    @JvmStatic
    fun forMethod(method: CharSequence?): List<RequestExecutionSupport<*>> =
      EP_NAME.extensionList.filter { support -> support.supportedMethods().any { it.contentEquals(method) } }

    @JvmStatic
    fun forSchema(schema: String): List<RequestExecutionSupport<*>> =
      EP_NAME.extensionList.filter { schema in it.supportedSchemes }

    @JvmStatic
    fun allSupportedMethods(): Set<String> =
      EP_NAME.extensionList.flatMapTo(LinkedHashSet()) { it.supportedMethods() }

    /**
     * The scheme a URL without one gets for this method: the first scheme of the first support of
     * the method that needs one.
     */
    @JvmStatic
    fun getDefaultScheme(method: String): String? =
      forMethod(method).firstOrNull { it.needsScheme }?.supportedSchemes?.firstOrNull()
  }
}
