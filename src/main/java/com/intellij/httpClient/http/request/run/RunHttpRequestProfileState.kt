package com.intellij.httpClient.http.request.run

import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.httpClient.execution.RestClientControllerImpl
import com.intellij.httpClient.execution.RestClientResponse
import com.intellij.httpClient.execution.RestClientResponseListener
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.HttpClientTasks
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutorImpl
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.config.HttpRequestExecutionConfig
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPointerManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.launch

/**
 * Runs the requests of an HTTP request run configuration one after another: the pre-request script,
 * the request through the controller, then the response and its handler output printed to the
 * process handler that the run's console shows.
 */
open class RunHttpRequestProfileState(
  protected val project: Project,
  protected val settings: HttpRequestRunConfiguration.Settings,
  protected val config: HttpRequestExecutionConfig,
  protected val properties: SMTRunnerConsoleProperties,
  protected val substitutor: HttpRequestVariableSubstitutorImpl,
) : RunProfileState {
  protected open val isDebugMode: Boolean
    get() = false

  override fun execute(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult = execute()

  /** The requests start once the process handler is started, after a console has attached to it. */
  fun execute(): ExecutionResult {
    val processHandler = HttpClientRequestProcessHandler(false)
    val requests = config.requests
    processHandler.doForStartedProgress { runRequest(processHandler, requests, 0) }
    return object : ExecutionResult {
      override fun getExecutionConsole(): ExecutionConsole? = null
      override fun getProcessHandler(): ProcessHandler = processHandler
    }
  }

  private fun runRequest(processHandler: HttpClientRequestProcessHandler, requests: List<HttpRequest>, index: Int) {
    if (index >= requests.size) {
      processHandler.onRunFinished()
      return
    }
    val request = requests[index]
    val printer = ProcessHandlerPrinter(processHandler)
    val requestInfo = HttpRunRequestInfo.create(request, SmartPointerManager.createPointer(request), substitutor)
    if (config.isShowInformationAboutRequest) {
      printer.print("${requestInfo.requestMethod} ${request.getHttpUrl(substitutor)}\n\n", HttpClientOutputPrinter.TextType.LOG_INFO_OUTPUT)
    }
    val listener = object : RestClientResponseListener {
      override suspend fun processResponse(request: CommonClientRequest, response: CommonClientResponse) {
        printResponse(printer, response)
        requestInfo.responseHandler?.handle(project, response, printer, printer, false, EmptyProgressIndicator())
        runRequest(processHandler, requests, index + 1)
      }

      override fun onErrorResponse(throwable: Throwable?) {
        onErrorResponse(throwable?.message ?: throwable.toString())
      }

      override fun onErrorResponse(response: String) {
        printer.print(response + "\n", HttpClientOutputPrinter.TextType.ERROR_OUTPUT)
        runRequest(processHandler, requests, index + 1)
      }
    }
    HttpClientCoroutinesService.getInstance(project).scope(Dispatchers.HttpClientTasks).launch {
      requestInfo.preRequestHandler?.handle(printer, requestInfo)
      RestClientControllerImpl(project, settings, processHandler, isDebugMode).onGoButtonClick(requestInfo, false, listener)
    }
  }

  private suspend fun printResponse(printer: HttpClientOutputPrinter, response: CommonClientResponse) {
    if (response is RestClientResponse) printer.print(response.presentationHeader, HttpClientOutputPrinter.TextType.NORMAL_OUTPUT)
    else if (response.presentationHeader.isNotEmpty()) printer.print(response.presentationHeader + "\n\n", HttpClientOutputPrinter.TextType.LOG_INFO_OUTPUT)
    val body = response.body
    if (body is CommonClientResponseBody.Text) printer.print(body.content + "\n\n", HttpClientOutputPrinter.TextType.NORMAL_OUTPUT)
    // a stream (WebSocket messages, server-sent events) is printed as it comes, up to the connection's end
    if (body is CommonClientResponseBody.TextStream) body.content.transformWhile { emit(it); it !is CommonClientResponseBody.TextStream.Message.ConnectionClosed }.collect {
      when (it) {
        is CommonClientResponseBody.TextStream.Message.Content -> printer.print(it.value + "\n", HttpClientOutputPrinter.TextType.NORMAL_OUTPUT)
        is CommonClientResponseBody.TextStream.Message.ConnectionClosed.WithError -> printer.print(it.cause.message.orEmpty() + "\n", HttpClientOutputPrinter.TextType.ERROR_OUTPUT)
        else -> {}
      }
    }
    if (response is RestClientResponse) printer.print(response.presentationFooter + "\n", HttpClientOutputPrinter.TextType.NORMAL_OUTPUT)
  }

  private class ProcessHandlerPrinter(private val processHandler: ProcessHandler) : HttpClientOutputPrinter {
    override fun printStart(name: String) {}

    override fun print(text: String, type: HttpClientOutputPrinter.TextType) {
      processHandler.notifyTextAvailable(text, if (type == HttpClientOutputPrinter.TextType.ERROR_OUTPUT) ProcessOutputTypes.STDERR
                                               else ProcessOutputTypes.STDOUT)
    }

    override fun printEnd(name: String, duration: Long) {}
  }
}
