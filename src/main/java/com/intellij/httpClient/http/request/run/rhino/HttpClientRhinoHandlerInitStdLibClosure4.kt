package com.intellij.httpClient.http.request.run.rhino

import org.mozilla.javascript.Context
import org.mozilla.javascript.Script
import org.mozilla.javascript.ScriptableObject

/**
 * Runs the stdlib into the scope while `__args` is visible there.
 */
internal class HttpClientRhinoHandlerInitStdLibClosure4(private val script: Script, private val context: Context, private val scope: ScriptableObject) : () -> Unit {
  override fun invoke() {
    script.exec(context, scope)
  }
}
