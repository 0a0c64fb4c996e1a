/*
 * Calls a script-supplied value as a Rhino function with no arguments. The scope serves as both
 * scope and this, and the function's return value is passed back.
 */
package com.intellij.httpClient.http.request.run.rhino

import com.intellij.util.ArrayUtil
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.ScriptableObject

internal class HttpClientRhinoResponseHandlerExecuteEarlyResultClosure1x1(private val obj: Any?, private val context: Context, private val scope: ScriptableObject) : () -> Any? {
  override fun invoke(): Any? {
    // A value that is not a Function fails here with ClassCastException.
    val function = obj as Function
    return function.call(context, scope, scope, ArrayUtil.EMPTY_OBJECT_ARRAY)
  }
}
