/*
 * Infers the URL scheme family and HTTP method for a URL expression from its surroundings. It
 * first looks for a sibling method property in the enclosing object literal, then at the name of
 * the function the URL is passed to. Both paths map the found word through asSchemeAndMethod,
 * which matches names case-insensitively.
 */
@file:JvmName("JSUrlPathReferenceProviderKt")

package com.intellij.javascript.microservices

import com.intellij.lang.javascript.psi.JSArgumentList
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.microservices.url.UrlConstants

@JvmName("detectSchemeAndMethodOf")
internal fun JSExpression.detectSchemeAndMethod(): Pair<List<String>, String?>? = detectSchemeAndMethod(this)

internal fun detectSchemeAndMethod(jsExpressionForFullUrl: JSExpression): Pair<List<String>, String?>? {
  /** Looking for the method property next to the URL, e.g. `{ url: "...", method: "POST" }` **/
  (jsExpressionForFullUrl.parent as? JSProperty)?.parent?.let { it as? JSObjectLiteralExpression }?.findProperty("method")
    ?.let { it.value?.let { it as? JSLiteralExpression } }
    ?.let {
      // A method value that is not a literal or has no string value ends this path, so the
      // call-name check runs next.
      it.stringValue?.let { method ->
        asSchemeAndMethod(method)
      }
    }?.let { return it }
  /** Looking for the method in the name of the called function, e.g. `post("...")` **/
  (jsExpressionForFullUrl.parent as? JSArgumentList)?.parent?.let { it as? JSCallExpression }?.methodExpression
    ?.let { it as? JSReferenceExpression }
    ?.referenceName
    ?.let {
      asSchemeAndMethod(it)
    }?.let { return it }
  return null
}

private fun asSchemeAndMethod(method: String?): Pair<List<String>, String?>? {
  val upperCaseMethod = method?.uppercase()
  if (upperCaseMethod == "WEBSOCKET")
    // A WebSocket has no HTTP method, so websocket("...") yields WS_SCHEMES with a null method.
    return UrlConstants.WS_SCHEMES to null
  if (upperCaseMethod in UrlConstants.HTTP_METHODS)
    // For post("/a") this returns HTTP_SCHEMES with POST; unrecognised names give null.
    return UrlConstants.HTTP_SCHEMES to method?.uppercase()
  return null
}
