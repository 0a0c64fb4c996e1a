/*
 * Runs a response-handler script with Rhino for one HTTP request, keeping the project, script
 * file, line offset, request pointer and variable substitutor for that run. execute hands the
 * script, response, session and progress indicator to an execute closure and blocks until it
 * finishes, through the supervisorRunBlocking helper. close is the counterpart: it exits the Rhino
 * Context entered on the current thread, if there is one, and runs the onContextClosing callback
 * first.
 */
package com.intellij.httpClient.http.request.run.rhino

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpClientResponseHandlerExecutor
import com.intellij.httpClient.http.request.run.HttpClientSession
import com.intellij.httpClient.http.request.run.HttpResponseExecutionResult
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.SmartPsiElementPointer
import kotlinx.coroutines.CoroutineScope
import org.mozilla.javascript.Context

class HttpClientRhinoResponseHandler(
  internal val myProject: Project,
  internal val scriptSourceFile: VirtualFile,
  internal val sourceFileOffset: Int,
  internal val request: SmartPsiElementPointer<HttpRequest>,
  internal val substitutor: HttpRequestVariableSubstitutor,
) : HttpClientRhinoHandler(), HttpClientResponseHandlerExecutor {

  /**
   * Callback run by close just before Context.exit, and only when a context is entered on the
   * current thread; when it is null, close skips it.
   */
  internal var onContextClosing: (() -> Unit)? = null

  /**
   * Carries a message together with a client state object, which may be null.
   */
  internal class ExitScriptException(message: String, val currentClientState: Any?) : RuntimeException(message)

  companion object {
    @JvmStatic
    fun create(
      project: Project,
      scriptSourceFile: VirtualFile,
      scriptLineOffset: Int,
      pointerToOriginalElement: SmartPsiElementPointer<HttpRequest>,
      substitutor: HttpRequestVariableSubstitutor,
    ): HttpClientRhinoResponseHandler {
      return HttpClientRhinoResponseHandler(project, scriptSourceFile, scriptLineOffset, pointerToOriginalElement, substitutor)
    }

    /**
     * Keeps header order and copies each name and value unchanged; an empty header list gives an
     * empty array.
     */
    internal fun toHeaderNames(headers: HttpClientSession.HttpResponseHeaders): Array<HttpResponseHeader> {
      return headers.headers.map { HttpResponseHeader(it.name, it.value) }.toTypedArray()
    }

    internal val LOG = Logger.getInstance(HttpClientRhinoResponseHandler::class.java)
  }

  override fun configureStdout(printer: HttpClientOutputPrinter) {
    this.printer = printer
  }

  @Throws(ExecutionException::class)
  override fun execute(session: HttpClientSession, response: CommonClientResponse, script: String, indicator: ProgressIndicator): HttpResponseExecutionResult {
    // Blocks the calling thread until the closure completes; runBlockingCancellable lets that wait
    // be cancelled.
    return supervisorRunBlocking(HttpClientRhinoResponseHandlerExecuteClosure(this, script, response, session, indicator))
  }

  override fun close() {
    // getCurrentContext is null when no context is entered on this thread, so this check stops
    // Context.exit from running without a matching enter.
    if (Context.getCurrentContext() != null) {
      onContextClosing?.invoke()
      Context.exit()
    }
  }

  /**
   * Wraps the suspending action in the supervisor closure before running it.
   */
  private fun <T> supervisorRunBlocking(action: suspend CoroutineScope.() -> T): T =
    runBlockingCancellable(HttpClientRhinoResponseHandlerSupervisorRunBlockingClosure(action))
}
