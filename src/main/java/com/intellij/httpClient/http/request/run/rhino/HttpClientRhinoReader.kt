/*
 * Turns the result object of a Rhino script run into Kotlin values: string variables read from
 * result.global.vars and a list of tests read from result.tests. Each test entry gives a function
 * and a creation exception. The script stack of that exception yields the file and line where the
 * test was declared, skipping prelude frames and mapping current-source frames back to the local
 * file with the line offset removed.
 */
package com.intellij.httpClient.http.request.run.rhino

import com.intellij.httpClient.http.request.run.HttpClientTest
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.ScriptStackElement
import org.mozilla.javascript.Scriptable

/**
 * Is responsible for extraction of data from Rhino context to the Java world.
 */
internal object HttpClientRhinoReader {
  /**
   * Keys and values are turned into text with string templates; a missing or non-object level at
   * any step yields an empty map.
   */
  fun readVariables(result: NativeObject, scope: Scriptable): Map<String, String> =
    (result["global", scope] as? NativeObject)
      ?.let { it["vars"] }
      ?.let { it as? NativeObject }
      ?.map { "${it.key}" to "${it.value}" }
      ?.toMap()
    ?: emptyMap()

  fun readTests(
    result: NativeObject,
    context: Context,
    scope: Scriptable,
    sourceFileUrl: String?,
    lineOffset: Int,
    loadedModules: Set<String>
  ): List<HttpClientTest> {
    val jsTests = result["tests", scope]
    // A missing, non-object or empty tests value yields no tests.
    if (jsTests !is NativeObject || jsTests.isEmpty()) {
      return emptyList()
    }
    return jsTests.keys.mapNotNull { jsTestName ->
      val testName = "$jsTestName"
      // Entries that are not objects, or whose func is not a Function, are dropped; the !! throws
      // if a property read returns null.
      val jsTest = jsTests[testName]!! as? NativeObject ?: return@mapNotNull null
      val function = jsTest["func"]!! as? Function ?: return@mapNotNull null
      val creationPlace = readCreationPlace(
        sourceFileUrl = sourceFileUrl,
        lineOffset = lineOffset,
        jsObject = jsTest["creationException"]
      )
      // When no usable stack frame is found, the test keeps the script URL and line -1.
      HttpClientRhinoTest(
        name = testName,
        function = function,
        context = context,
        sourceFile = creationPlace?.fileName ?: sourceFileUrl,
        testLine = creationPlace?.lineNumber ?: -1,
        lineOffset = lineOffset,
        loadedModules = loadedModules
      )
    }
  }

  private fun readCreationPlace(sourceFileUrl: String?, lineOffset: Int, jsObject: Any?): ScriptStackElement? {
    if (jsObject !is RhinoException) {
      return null
    }
    return jsObject.scriptStack.firstNotNullOfOrNull {
      when {
        // filter out prelude trace
        it.fileName == HttpClientRhinoHandler.getPreludeSourceName() ||
        it.lineNumber < 1 -> null

        // replace virtual file name with actual local file name, fix line offset
        it.fileName == HttpClientRhinoHandler.getCurrentSourceName() -> {
          ScriptStackElement(sourceFileUrl ?: "jsHandler", it.functionName, it.lineNumber - lineOffset)
        }
        else -> it
      }
    }
  }
}
