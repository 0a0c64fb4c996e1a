/*
 * Runs the prelude script in the given Rhino context against the base scope when invoked, and
 * discards its result.
 */
package com.intellij.httpClient.http.request.run.rhino

import org.mozilla.javascript.Context
import org.mozilla.javascript.Script
import org.mozilla.javascript.ScriptableObject

internal class HttpClientRhinoResponseHandlerExecuteClosure1x4(private val prelude: Script, private val context: Context, private val baseScope: ScriptableObject) : () -> Unit {
  override fun invoke() {
    prelude.exec(context, baseScope)
  }
}
