/*
 * Produces a new random e-mail address through randomEmail on every call.
 */
package com.intellij.httpClient.http.request.dynamicVariables

internal object HttpClientDynamicVariablesVariablesCollectionClosure1x10 : () -> String {
  override fun invoke(): String = randomEmail()
}
