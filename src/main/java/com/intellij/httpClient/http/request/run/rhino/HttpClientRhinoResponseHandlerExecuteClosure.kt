/*
 * Runs a user's JavaScript response handler for one HTTP response in a Rhino context and turns the
 * object it returns into test results. The closure compiles a prelude, wraps the script in a
 * template, enters a Rhino context bound to the coroutine's job, and passes response data and
 * callbacks to the script through an "__args" object. Once the script's jsHandler function
 * returns, the closure waits for any stream subscribers. If a subscriber exits through the
 * cancelable callback, its client state replaces the handler's result. The final result is saved
 * for context closing and read as tests, and Rhino errors are rethrown with paths mapped back to
 * the source file.
 */
package com.intellij.httpClient.http.request.run.rhino

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.run.HttpClientResponseHandlerExecutorUtil
import com.intellij.httpClient.http.request.run.HttpClientSession
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.HttpResponseExecutionResult
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.preScript.HttpClientRequestElementsProvider
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.job
import org.mozilla.javascript.Context
import org.mozilla.javascript.ContextFactory
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.WrappedException
import java.util.function.BiConsumer
import java.util.function.Consumer

internal class HttpClientRhinoResponseHandlerExecuteClosure(
  private val handler: HttpClientRhinoResponseHandler,
  private val script: String,
  private val response: CommonClientResponse,
  private val session: HttpClientSession,
  private val indicator: ProgressIndicator
) : suspend (CoroutineScope) -> HttpResponseExecutionResult {

  override suspend fun invoke(coroutineScope: CoroutineScope): HttpResponseExecutionResult {
    val prelude = handler.compilePrelude("js-rhino-response-handler.js")
    val (jsModule, lineOffset) = handler.initScript(script, "js-rhino-response-handler-template.js", handler.scriptSourceFile, handler.sourceFileOffset)
    val start = System.currentTimeMillis()
    // The current coroutine job is handed to the context so that Rhino execution is linked to this
    // coroutine's cancellation.
    val newContext = ContextFactory.getGlobal().enterContext(CancellationAwareContext(coroutineScope.coroutineContext.job))
    newContext.languageVersion = Context.VERSION_ES6
    // Starts empty so that a RhinoException thrown before prepareAndExec still has a module set
    // for path correction in the catch block.
    var modules = emptySet<String>()
    // Stays null unless a subscriber exits the script, in which case the subscriber's client state
    // wins over the handler's return value.
    var result: NativeObject? = null
    try {
      val scope = newContext.initStandardObjects()
      handler.initStdLib(newContext, scope)
      val global = HttpRequestGlobalContext.getInstance(handler.myProject).global

      val content = session.content
      val textContent = (session.content as? CommonClientResponseBody.Text)?.content
      // Only streaming bodies get a holder, and textContent is null for them. For plain text
      // bodies the holder is null, so the subscriber consumers and waitForSubscribers do nothing.
      val subscribersHolder = (session.content as? CommonClientResponseBody.TextStream)?.let {
        HttpClientRhinoSubscribersHolder(it.content, indicator, it.clientMessagesStream)
      }

      // "cancelable" stops the script by throwing ExitScriptException with the client state. When
      // that happens inside a subscriber, it arrives wrapped in a WrappedException, which is
      // unwrapped below.
      with(handler) { scope.runWithObjectInScope("__args", mapOf(
        "isJson" to HttpClientResponseHandlerExecutorUtil.isLikelyJsonMimeType(response),
        "global" to handler.toVariablesArray(global, scope),
        "responseBody" to textContent,
        "statusCode" to session.statusCode,
        "mimeType" to session.contentType.mimeType,
        "charset" to session.contentType.charset,
        "headers" to HttpClientRhinoResponseHandler.toHeaderNames(session.headers),
        "cancelable" to Consumer<Any> { currentClientState ->
          throw HttpClientRhinoResponseHandler.ExitScriptException("Exit from script", currentClientState)
        },
        "linesSubscriberConsumer" to BiConsumer<Any, Any?> { function1, onFinishFunction ->
          subscribersHolder?.subscribeLines(coroutineScope, newContext, scope, function1, onFinishFunction)
        },
        "messagesSubscriberConsumer" to BiConsumer<Any, Any?> { function1, onFinishFunction ->
          subscribersHolder?.subscribeMessages(coroutineScope, newContext, scope, function1, onFinishFunction)
        },
        "isStreaming" to (content is CommonClientResponseBody.TextStream),
        "requestElementsProvider" to HttpClientRequestElementsProvider(handler.request, handler.substitutor)
      ), HttpClientRhinoResponseHandlerExecuteClosure1x4(prelude, newContext, scope)) }

      val (chainedScope, chainedModules) = with(handler) { newContext.prepareAndExec(jsModule, scope) }
      // Assigned at once so that later Rhino errors are mapped against the chained modules.
      modules = chainedModules
      val jsHandler = (chainedScope as ScriptableObject)["jsHandler", chainedScope]
      // The wrapped script must define jsHandler as a callable function. Otherwise an error is
      // printed and execution fails.
      if (jsHandler !is Function) {
        handler.printStderr(HttpClientExecutorBundle.message("rest.client.request.response.handler.failed.on.execution"))
        throw ExecutionException(HttpClientExecutorBundle.message("rest.client.request.response.handler.failed.on.execution"))
      }

      // runInterruptible runs the blocking Rhino call so that cancelling the coroutine interrupts
      // its thread.
      val jsResult = runInterruptible(block = HttpClientRhinoResponseHandlerExecuteEarlyResultClosure1x1(jsHandler, newContext, chainedScope))

      if (jsResult !is NativeObject) {
        handler.printStderr(HttpClientExecutorBundle.message("rest.client.request.response.handler.failed.on.execution"))
        throw ExecutionException(HttpClientExecutorBundle.message("rest.client.request.response.handler.failed.on.execution"))
      }

      try {
        subscribersHolder?.waitForSubscribers()
      } catch (e: WrappedException) {
        // A subscriber ended the script via "cancelable": its client state becomes the result
        val cause = e.cause as? HttpClientRhinoResponseHandler.ExitScriptException ?: throw e
        if (cause.currentClientState !is NativeObject) {
          handler.printStderr(HttpClientExecutorBundle.message("rest.client.request.response.handler.failed.on.execution"))
          throw ExecutionException(HttpClientExecutorBundle.message("rest.client.request.response.handler.failed.on.execution"))
        }
        // Once one subscriber has produced a final state, the remaining subscribers are cancelled.
        subscribersHolder?.cancelAll()
        result = cause.currentClientState as NativeObject
      }

      result = result ?: jsResult
      // Keeps the global context, the chosen result and the scope for the handler's
      // context-closing step.
      handler.onContextClosing = HttpClientRhinoResponseHandlerExecuteClosure1x5(global, result, chainedScope)

      return HttpResponseExecutionResult(
        HttpClientRhinoReader.readTests(
          result,
          newContext,
          chainedScope,
          handler.scriptSourceFile.presentableUrl,
          lineOffset,
          chainedModules
        )
      )
    }
    catch (e: RhinoException) {
      // Error positions are remapped using the template lineOffset and the loaded modules.
      handler.throwRhinoExceptionWithCorrectPath(e, handler.scriptSourceFile.presentableUrl, lineOffset, modules)
    } finally {
      // Runs on both success and failure, so the duration log and the finished message are always
      // emitted when a printer exists.
      HttpClientRhinoResponseHandler.LOG.debug("Finished Rhino execution in ${System.currentTimeMillis() - start}ms")
      handler.printer?.print(
        "\n" + HttpClientExecutorBundle.message("rest.client.request.response.handler.finished.message"),
        HttpClientOutputPrinter.TextType.LOG_INFO_OUTPUT
      )
    }
  }
}
