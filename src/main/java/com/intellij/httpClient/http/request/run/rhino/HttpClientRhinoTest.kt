/*
 * Wraps one registered test. run enters a Rhino context for the current thread in interpreted
 * mode, calls the function in its own parent scope with no arguments, and always exits the
 * context. A RhinoException becomes an HttpClientAssertionException whose location is the first
 * stack frame in the current handler source or a loaded module. Handler lines are shifted back by
 * lineOffset, module lines are kept, and the test's own hint is the fallback.
 */
package com.intellij.httpClient.http.request.run.rhino

import com.intellij.httpClient.http.request.run.HttpClientAssertionException
import com.intellij.httpClient.http.request.run.HttpClientTest
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.JavaScriptException
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.ScriptableObject

/**
 * A `client.test(name, function)` of a handler script: running it calls the function; whatever it
 * throws is the test's failure, placed at the failing line of the user's file when it is there.
 */
internal class HttpClientRhinoTest(
  private val name: String,
  private val function: Function,
  private val context: Context,
  private val sourceFile: String?,
  private val testLine: Int,
  private val lineOffset: Int,
  private val loadedModules: Set<String>,
) : HttpClientTest {
  override fun getName(): String = name

  /**
   * A negative line means the position is unknown, so no hint is given.
   */
  override fun getLocationHint(): String? = if (testLine >= 0) "$sourceFile:$testLine" else null

  override fun run() {
    val entered = Context.enter()
    try {
      // Level -1 runs the script interpreted.
      entered.setOptimizationLevel(-1)
      val scope = function.parentScope
      function.call(entered, scope, scope, emptyArray())
    }
    catch (e: RhinoException) {
      // A thrown JS object yields its message property, and any other thrown value yields itself:
      // throw "boom" gives "boom". Other Rhino errors give their details.
      val message = if (e is JavaScriptException) Context.toString((e.value as? ScriptableObject)?.get("message") ?: e.value) else e.details()
      val failure = e.scriptStack.firstOrNull {
        it.fileName == HttpClientRhinoHandler.getCurrentSourceName() || loadedModules.contains(it.fileName)
      }
      val location = when {
        failure == null -> getLocationHint()
        failure.fileName == HttpClientRhinoHandler.getCurrentSourceName() -> "$sourceFile:${failure.lineNumber - lineOffset}"
        else -> "${failure.fileName}:${failure.lineNumber}"
      }
      throw HttpClientAssertionException(message, location, e)
    }
    finally {
      Context.exit()
    }
  }
}
