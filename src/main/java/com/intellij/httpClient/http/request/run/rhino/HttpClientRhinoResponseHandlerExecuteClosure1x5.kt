/*
 * Replaces the client's global variables with those read from a script result object. invoke
 * clears the store first and then copies in each variable that the reader finds in that scope.
 */
package com.intellij.httpClient.http.request.run.rhino

import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.ScriptableObject

internal class HttpClientRhinoResponseHandlerExecuteClosure1x5(
  private val global: HttpRequestGlobalContext.HttpClientVariables,
  private val result: NativeObject,
  private val scope: ScriptableObject,
) : () -> Unit {
  override fun invoke() {
    global.clearAll()

    val vars = HttpClientRhinoReader.readVariables(result, scope)
    for ((key, value) in vars) {
      // Keys are cast to String and values to nullable String, so a non-string entry throws
      // ClassCastException.
      global[key as String] = value as String?
    }
  }
}
