package com.intellij.httpClient.execution.common

/**
 * What picks the executor of a request: its method, scheme and whether it runs in debug mode.
 */
class RequestContext(methodOfHttpRequest: String, aHttpDebug: Boolean, val scheme: String?) {
  val method: String = methodOfHttpRequest
  val debugMode: Boolean = aHttpDebug
}
