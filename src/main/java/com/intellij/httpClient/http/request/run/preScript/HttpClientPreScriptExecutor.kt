/*
 * Runs a user's pre-request JavaScript in Rhino, returns the request-local variables the script
 * set, and replaces the client's global variables with the ones the script left behind. The
 * execute method compiles a prelude module and the user script, then enters a Rhino context tied
 * to the calling coroutine's job. It runs the prelude with the elements provider, crypto support
 * and globals supplied under "__args", then calls the script's "jsHandler" function. That
 * function's result must be an object holding "request" and "client" objects, and anything else is
 * reported as a failure. The entered context remains current until close is called.
 */
package com.intellij.httpClient.http.request.run.preScript

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.rhino.CancellationAwareContext
import com.intellij.httpClient.http.request.run.rhino.HttpClientRhinoHandler
import com.intellij.httpClient.http.request.run.rhino.HttpClientRhinoReader
import com.intellij.openapi.progress.checkCancelled
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.ArrayUtil
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import org.mozilla.javascript.Context
import org.mozilla.javascript.ContextFactory
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject

internal class HttpClientPreScriptExecutor : HttpClientRhinoHandler() {
  suspend fun execute(
    script: String,
    logPrinter: HttpClientOutputPrinter?,
    requestElementsProvider: HttpClientRequestElementsProvider,
    globalVariables: HttpRequestGlobalContext.HttpClientVariables,
    sourceFile: VirtualFile,
    sourceLineOffset: Int,
  ): Map<String, String>? {
    printer = logPrinter

    val httpClientModule = compilePrelude("js-rhino-pre-script-handler.js")

    val (compiledLibrary, lineOffset) = initScript(script, "js-rhino-pre-script-handler-template.js", sourceFile, sourceLineOffset)

    checkCancelled()

    // The context is entered here but never exited in this method, so callers must call close
    // afterwards, including when execute throws.
    val context: Context = ContextFactory.getGlobal().enterContext(CancellationAwareContext(currentCoroutineContext().job))
    context.languageVersion = Context.VERSION_ES6

    val globalRhinoScope: ScriptableObject = context.initStandardObjects()

    initStdLib(context, globalRhinoScope)

    val args = mapOf(
      "elementsProvider" to requestElementsProvider,
      "cryptoSupport" to HttpClientPreScriptCryptoSupport(),
      "global" to toVariablesArray(globalVariables, globalRhinoScope),
    )

    globalRhinoScope.runWithObjectInScope(
      "__args",
      args) {
      httpClientModule.exec(context, globalRhinoScope)
    }

    // The loaded modules are kept so a Rhino error can be mapped back to the user's file using
    // lineOffset.
    val (moduleScope, loadedModules) = context.prepareAndExec(compiledLibrary, globalRhinoScope)

    checkCancelled()

    val hookFunction = moduleScope.get("jsHandler", moduleScope)
    if (hookFunction !is Function) {
      throwScriptInInvalidStateError()
    }

    // Only RhinoException is caught below; the ExecutionException from the state checks passes
    // through unchanged.
    try {
      val jsResult = hookFunction.call(context, moduleScope, moduleScope, ArrayUtil.EMPTY_OBJECT_ARRAY)

      if (jsResult !is NativeObject) {
        throwScriptInInvalidStateError()
      }

      val localVariables = jsResult.get("request")
      if (localVariables !is NativeObject) {
        throwScriptInInvalidStateError()
      }

      val clientResult = jsResult.get("client")
      if (clientResult !is NativeObject) {
        throwScriptInInvalidStateError()
      }

      checkCancelled()

      val newClientResult = HttpClientRhinoReader.readVariables(clientResult, moduleScope)
      // Globals are cleared before copying, so a variable the script removed from the client
      // object is dropped rather than kept.
      globalVariables.clearAll()
      newClientResult.forEach { entry -> globalVariables.set(entry.key, entry.value) }

      return readVariables(localVariables, moduleScope)
    }
    catch (t: RhinoException) {
      throwRhinoExceptionWithCorrectPath(t, sourceFile.presentableUrl, lineOffset, loadedModules)
    }
  }

  /**
   * Logs the message to stderr and then throws it, so the failure shows in the console output as
   * well as in the execution error.
   */
  private fun throwScriptInInvalidStateError(): Nothing {
    printStderr(HttpClientExecutorBundle.message("rest.client.request.pre.request.handler.failed.on.execution"))
    throw ExecutionException(HttpClientExecutorBundle.message("rest.client.request.pre.request.handler.failed.on.execution"))
  }

  /**
   * Reads request.variables.vars; if either level is missing, the result is an empty map. Keys and
   * values are converted with toString, so a numeric 5 becomes "5".
   */
  private fun readVariables(obj: NativeObject, scope: Scriptable): Map<String, String> = buildMap {
    val localVariables = obj.get("variables", scope) as? NativeObject

    if (localVariables != null) {
      val vars = localVariables.get("vars", scope) as? NativeObject
      if (vars != null) {
        vars.entries.forEach { entry ->
          put(entry.key.toString(), entry.value.toString())
        }
      }
    }
  }

  /**
   * Exits only when a context is current on this thread, so calling close again, or without a
   * prior execute, does nothing.
   */
  fun close() {
    if (Context.getCurrentContext() != null) {
      Context.exit()
    }
  }
}
