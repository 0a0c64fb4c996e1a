package com.intellij.httpClient.js.http.request.environment

import com.intellij.httpClient.http.request.environment.HttpClientCustomVariable
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.util.Key
import com.intellij.psi.util.CachedValue

/**
 * A handler script call that declares a variable: `<qualifier>.<name>("variable", value)`, for
 * example `client.global.set("token", value)`.
 */
class HttpClientHandlerMethodDescription(val qualifier: String, val name: String) {
  /** Where the variables a JavaScript file declares through this call are cached. */
  val cacheKey: Key<CachedValue<List<HttpClientCustomVariable>>> = Key.create("HttpClientHandlerMethodDescription.$qualifier.$name")
}

/** `request.variables.set(name, value)`, the variables of a pre-request handler. */
val REQUEST_VARIABLES_SET: HttpClientHandlerMethodDescription = HttpClientHandlerMethodDescription("request.variables", "set")

/** `client.global.set(name, value)`, the global variables a response handler stores. */
val CLIENT_GLOBAL_SET: HttpClientHandlerMethodDescription = HttpClientHandlerMethodDescription("client.global", "set")

/**
 * The variable declared by [call] when it is a call of [description] whose first argument is a
 * string literal; null otherwise.
 */
fun extractVariableFromJsCall(call: JSCallExpression, description: HttpClientHandlerMethodDescription): HttpClientCustomVariable? {
  val method = call.methodExpression as? JSReferenceExpression ?: return null
  if (method.referenceName != description.name || method.qualifier?.text != description.qualifier) return null
  val name = (call.arguments.firstOrNull() as? JSLiteralExpression)?.stringValue ?: return null
  return HttpClientCustomVariable(name)
}
