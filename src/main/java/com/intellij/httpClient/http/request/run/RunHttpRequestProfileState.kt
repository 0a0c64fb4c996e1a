/*
 * Runs an HTTP request run configuration as a process whose text the run console shows. A
 * single-request config goes to the execution controller, which has its own console. For every
 * other config, runRequest handles one request at a time. Each next request is started from the
 * callback of the one before, so the process finishes only after the last request. Each response
 * is printed through ProcessHandlerPrinter as stdout or stderr text, which the test-runner console
 * shows through its file and error filters.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties
import com.intellij.httpClient.execution.RestClientControllerImpl
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.HttpClientTasks
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutorImpl
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.cookies.CookieStorageInvalidFileException
import com.intellij.httpClient.http.request.cookies.HttpRequestCookiesStorage
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.config.HttpRequestExecutionConfig
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.config.HttpSingleRequestExecutionConfig
import com.intellij.httpClient.http.request.run.controller.HttpClientExecutionController
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.console.HttpRequestErrorFileFilter
import com.intellij.httpClient.http.request.run.console.HttpRequestErrorFixFilter
import com.intellij.httpClient.http.request.run.console.HttpResponseFileFilter
import com.intellij.httpClient.http.request.run.console.HttpResponsePresentation
import com.intellij.httpClient.http.request.run.console.HttpSingleResponseConsole
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.http.cookie.Cookie

/**
 * Runs the requests of an HTTP request run configuration. A single request runs through the
 * execution controller, which shows its response in a single-response console. The requests of a
 * file run one after another: the pre-request script, the request through the controller, then the
 * response and its handler output printed to the process handler that the run's console shows.
 */
open class RunHttpRequestProfileState(
  protected val project: Project,
  protected val settings: HttpRequestRunConfiguration.Settings,
  protected val config: HttpRequestExecutionConfig,
  protected val properties: SMTRunnerConsoleProperties,
  protected val substitutor: HttpRequestVariableSubstitutorImpl,
) : RunProfileState {
  /**
   * False in this class; a subclass may override it, and the value is passed to the controller and
   * to RestClientControllerImpl.
   */
  protected open val isDebugMode: Boolean
    get() = false

  /**
   * This class does not use the executor or the runner; both paths run the same code.
   */
  override fun execute(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult = execute()

  /** The requests start once the process handler is started, after a console has attached to it. */
  fun execute(): ExecutionResult {
    // single() throws unless the config holds exactly one request.
    if (config is HttpSingleRequestExecutionConfig) return executeSingleRequest(config.requests.single())
    // Here the flag is false, whereas executeSingleRequest passes whether the request has a
    // response handler.
    val processHandler = HttpClientRequestProcessHandler(false)
    val requests = config.requests
    val console = SMTestRunnerConnectionUtil.createAndAttachConsole(properties.testFrameworkName, processHandler, properties)
    // The filters are added before any text is printed, because the requests start only once the
    // process handler has started.
    listOf(HttpResponseFileFilter(project), HttpRequestErrorFileFilter.getInstance(project), HttpRequestErrorFixFilter()).forEach(console::addMessageFilter)
    // Index 0 starts the chain; each later index is started from the previous request's callbacks.
    processHandler.doForStartedProgress { runRequest(processHandler, requests, 0) }
    return DefaultExecutionResult(console, processHandler)
  }

  private fun executeSingleRequest(request: HttpRequest): ExecutionResult {
    // A smart pointer finds the request again even after the file's PSI has changed.
    val info = HttpRunRequestInfo.create(request, SmartPointerManager.createPointer(request), substitutor)
    val processHandler = HttpClientRequestProcessHandler(info.responseHandler != null)
    val console = HttpSingleResponseConsole(project, properties, processHandler, config.isShowInformationAboutRequest, info)
    // The callback passed here ends the process through onRunFinished.
    val controller = HttpClientExecutionController.create(project, info, processHandler, console, { processHandler.onRunFinished() },
                                                          false, settings, isDebugMode)
    processHandler.doForStartedProgress { controller.execute() }
    // The run shows the console held inside the single-response console.
    return DefaultExecutionResult(console.console, processHandler)
  }

  private fun runRequest(processHandler: HttpClientRequestProcessHandler, requests: List<HttpRequest>, index: Int) {
    // Past the last request the run ends, and an empty request list ends it at once.
    if (index >= requests.size) {
      processHandler.onRunFinished()
      return
    }
    val request = requests[index]
    // Each request gets its own printer, and all of them write into the same process handler.
    val printer = ProcessHandlerPrinter(processHandler)
    val requestInfo = HttpRunRequestInfo.create(request, SmartPointerManager.createPointer(request), substitutor)
    if (config.isShowInformationAboutRequest) {
      // E.g. a GET request prints `GET` and its URL with variables substituted, followed by a
      // blank line.
      printer.print("${requestInfo.requestMethod} ${request.getHttpUrl(substitutor)}\n\n", HttpClientOutputPrinter.TextType.LOG_INFO_OUTPUT)
    }
    val listener = object : RestClientResponseErrorHandlerListener() {
      override suspend fun processResponse(request: CommonClientRequest, response: CommonClientResponse) {
        // Printing suspends until it is finished, so the handler's output comes after the
        // response.
        printResponse(printer, requestInfo, request, response)
        try {
          requestInfo.responseHandler?.handle(project, response, printer, printer, false, EmptyProgressIndicator())
        }
        catch (e: ExecutionException) {
          // The handler has printed its error; as in a single-request run, the next request runs all the same
        }
        // Started only after the response and its handler are done, so the requests run one after
        // another.
        runRequest(processHandler, requests, index + 1)
      }

      override fun onSetCookies(cookies: Collection<Cookie>) {
        try {
          // A cookie file that cannot be written is only logged, and the run goes on.
          HttpRequestCookiesStorage.getInstance(project).setCookies(cookies)
        }
        catch (e: CookieStorageInvalidFileException) {
          LOG.warn("Failed saving cookies, " + e.message)
        }
      }

      override fun getRequestPointer(): SmartPsiElementPointer<HttpRequest> = requestInfo.requestPointer

      override fun onErrorResponse(response: String) {
        printer.print(response + "\n", HttpClientOutputPrinter.TextType.ERROR_OUTPUT)
        // An error response also moves on to the next request, so one failure does not end the
        // run.
        runRequest(processHandler, requests, index + 1)
      }
    }
    // Runs off the calling thread, in the client's task scope.
    HttpClientCoroutinesService.getInstance(project).scope(Dispatchers.HttpClientTasks).launch {
      try {
        requestInfo.preRequestHandler?.handle(printer, requestInfo)
      }
      catch (e: ExecutionException) {
        // The script has printed its error; as in a single-request run, the request is not sent
        runRequest(processHandler, requests, index + 1)
        return@launch
      }
      HttpClientExecutionController.scheduleRequestToExampleServer(requestInfo)
      // The listener above receives the response or the error, and that callback starts the next
      // request.
      RestClientControllerImpl(project, settings, processHandler, isDebugMode).onGoButtonClick(requestInfo, false, listener)
    }
  }

  /**
   * As the execution controller does it: the response is kept in a file of the request history and
   * the request logged there, then its presentation prints header, body, file and status. A stream
   * (WebSocket messages, server-sent events) is printed as it comes, up to the connection's end.
   */
  private suspend fun printResponse(printer: ProcessHandlerPrinter, requestInfo: HttpRunRequestInfo,
                                    request: CommonClientRequest, response: CommonClientResponse) {
    val body = response.body
    // A stream is neither saved to a file nor logged; it is printed here and the method returns.
    if (body is CommonClientResponseBody.TextStream) {
      if (response.presentationHeader.isNotEmpty()) printer.print(response.presentationHeader + "\n\n", HttpClientOutputPrinter.TextType.LOG_INFO_OUTPUT)
      // transformWhile still emits the closing message and then stops collecting, so a stream that
      // never closes keeps this method, and the next request, waiting.
      body.content.transformWhile { emit(it); it !is CommonClientResponseBody.TextStream.Message.ConnectionClosed }.collect {
        when (it) {
          is CommonClientResponseBody.TextStream.Message.Content -> printer.print(it.value + "\n", HttpClientOutputPrinter.TextType.NORMAL_OUTPUT)
          is CommonClientResponseBody.TextStream.Message.ConnectionClosed.WithError -> printer.print(it.cause.message.orEmpty() + "\n", HttpClientOutputPrinter.TextType.ERROR_OUTPUT)
          else -> {}
        }
      }
      return
    }
    // The file name prefix is the current time in the pattern yyyy-MM-dd'T'HHmmss.
    val responseFile = HttpClientResponseFileManager.getInstance(project)
      .createResponseFile(request, response, HttpRequestSaveFileUtil.convertTimeToFileName(System.currentTimeMillis()))
    // With NotSaved, the request is logged without a `<>` reference.
    HttpRequestHistoryManager.getInstance(project).addToHistory(request, (responseFile as? HttpRequestResponseFileResult.ExactFile)?.fileName)
    // The PSI is read under a read action; a request whose element is gone counts as not saving
    // cookies.
    val saveCookies = readAction { requestInfo.requestPointer.element?.let { HttpRequestPsiConverter.toRequestConfig(it).mySaveCookies } ?: false }
    val presentation = HttpResponsePresentation.createResponse(response, requestInfo.requestPointer, true, saveCookies)
    // print signals completion through its last callback; awaiting it keeps the next request from
    // starting before this response is fully printed.
    val printed = CompletableDeferred<Unit>()
    // The post-processor and the presentation both run on the EDT.
    withContext(Dispatchers.EDT) {
      requestInfo.postProcessor.onResponseExecuted(responseFile)
      // Without a file type hint, the body prints as plain text.
      presentation.print(project, printer, responseFile, body.fileHint?.fileTypeHint ?: PlainTextFileType.INSTANCE, { true }, null) {
        printed.complete(Unit)
      }
    }
    printed.await()
  }

  private companion object {
    val LOG: Logger = Logger.getInstance(RunHttpRequestProfileState::class.java)
  }

  /**
   * Turns the client's printing into process output: errors go to stderr and all other text to
   * stdout, while the start and end markers print nothing.
   */
  private class ProcessHandlerPrinter(private val processHandler: ProcessHandler) : HttpClientOutputPrinter, HttpClientMessagePrinter {
    override fun printStart(name: String) {}

    override fun print(message: String, contentType: ConsoleViewContentType) {
      // Only error output goes to stderr; every other content type goes to stdout.
      processHandler.notifyTextAvailable(message, if (contentType == ConsoleViewContentType.ERROR_OUTPUT) ProcessOutputTypes.STDERR
                                                  else ProcessOutputTypes.STDOUT)
    }

    /**
     * The file type is dropped, and the text prints as normal output.
     */
    override fun printAsFileType(message: String, fileType: FileType) = print(message, ConsoleViewContentType.NORMAL_OUTPUT)

    override fun print(text: String, type: HttpClientOutputPrinter.TextType) {
      processHandler.notifyTextAvailable(text, if (type == HttpClientOutputPrinter.TextType.ERROR_OUTPUT) ProcessOutputTypes.STDERR
                                               else ProcessOutputTypes.STDOUT)
    }

    override fun printEnd(name: String, duration: Long) {}
  }
}
