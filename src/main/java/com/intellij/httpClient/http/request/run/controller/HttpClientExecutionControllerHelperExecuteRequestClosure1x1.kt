/*
 * Runs one HTTP request as a suspending step. First it runs the request's pre-request handler.
 * Then, if the variable substitutor's environment is auth-aware, it prepares authentication in a
 * coroutine named "Prepare Authentication" and prints the resulting log on the EDT. Only after
 * that does it call the executor Runnable. A refused or failing pre-request handler, or any
 * authentication error, ends the step early: it shows an error balloon, calls
 * helper.onErrorResponse and never runs the executor.
 */
package com.intellij.httpClient.http.request.run.controller

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutorImpl
import com.intellij.httpClient.http.request.environment.auth.HttpAuthAwareEnvironment
import com.intellij.httpClient.http.request.run.HttpRequestNotifications
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.openapi.application.EDT
import com.intellij.openapi.progress.EmptyProgressIndicator

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class HttpClientExecutionControllerHelperExecuteRequestClosure1x1(
  private val controller: HttpClientExecutionController,
  private val helper: HttpClientExecutionControllerHelper,
  private val executor: Runnable,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    if (!runPreRequestHandler()) {
      return
    }

    // Both safe casts make this null when the substitutor is another implementation or its
    // environment is not auth-aware; authentication is then skipped entirely.
    val environment = (controller.myRequestInfo.variableSubstitutor as? HttpRequestVariableSubstitutorImpl)?.environment as? HttpAuthAwareEnvironment
    if (environment != null) {
      val authenticationResult = withContext(CoroutineName("Prepare Authentication"),
                                             HttpClientExecutionControllerHelperExecuteRequestAuthenticationResultClosure1x1x1(controller, environment))

      // A null result skips both printing the log and checking for errors, and execution goes on.
      if (authenticationResult != null) {
        val (errors, log) = authenticationResult

        // The log is printed on the EDT before the errors are checked, so it is shown even when
        // authentication failed.
        withContext(Dispatchers.EDT, HttpClientExecutionControllerHelperExecuteRequestClosure1x1x1x1(controller, log))

        if (!errors.isEmpty()) {
          // Errors are joined one per line. The same text goes to the balloon and, prefixed with
          // the title and a newline, to onErrorResponse.
          val messageText = errors.joinToString("\n", transform = HttpClientExecutionControllerHelperExecuteRequestErrorsPresentationClosure1x1x1x1)
          HttpRequestNotifications.showErrorBalloon(controller.myProject,
                                                    RestClientBundle.message("http.client.auto.authorization.failed.title"),
                                                    messageText)
          helper.onErrorResponse(RestClientBundle.message("http.client.auto.authorization.failed.title")
                                   + "\n"
                                   + messageText)
          return
        }
      }
    }

    // Only ExecutionException is caught here; any other exception from the executor leaves invoke
    // unhandled. On this failure the process handler is told the run finished.
    try {
      executor.run()
    } catch (e: ExecutionException) {
      HttpRequestNotifications.showErrorBalloon(controller.myProject,
                                                RestClientBundle.message("rest.client.request.execute.notification"),
                                                e.message!!)
      controller.myProcessHandler!!.onRunFinished()
    }
  }

  /**
   * Runs the pre-request handler, if any. Returns false when the request must not be executed.
   */
  private suspend fun runPreRequestHandler(): Boolean {
    val preRequestHandler = controller.myRequestInfo.preRequestHandler
    if (preRequestHandler != null) {
      // The value comes from isTrustedEnvironment(). When it is false, the handler is refused,
      // which also blocks the whole request.
      val safeMode = controller.isTrustedEnvironment()

      if (!safeMode) {
        val title = HttpClientExecutorBundle.message("rest.client.cannot.execute.pre.request.handler.failed.title")
        HttpRequestNotifications.showErrorBalloon(
          helper.controller.myProject, title, RestClientBundle.message("rest.client.safe.mode.message"))
        helper.onErrorResponse(title + "\n" + RestClientBundle.message("rest.client.safe.mode.message"))
        return false
      }

      val preRequestIndicator = EmptyProgressIndicator()
      // The indicator is registered with the process handler before handle is called; it is not
      // passed to handle itself.
      controller.myProcessHandler!!.setPreRequestHandlerIndicator(preRequestIndicator)
      try {
        val printer = controller.myConsole.getPreRequestHandlerPrinter() as HttpClientOutputPrinter
        preRequestHandler.handle(printer, controller.myRequestInfo)
      }
      catch (e: ExecutionException) {
        val title = HttpClientExecutorBundle.message("rest.client.cannot.execute.pre.request.handler.failed.title")
        HttpRequestNotifications.showErrorBalloon(controller.myProject, title, e.message!!)
        // Unlike the refusal branch above, this passes the exception itself to onErrorResponse
        // instead of a composed message.
        helper.onErrorResponse(e)
        return false
      }
    }
    // Reached when there is no handler or the handler completed, so execution proceeds.
    return true
  }
}
