/*
 * Prints a streaming text response into the console as it arrives. The header, status and cookie
 * storage are printed right away, then two coroutines on the HTTP client task dispatcher take
 * over. One echoes messages the user sends on the client stream as user input. The other collects
 * the response flow, printing chunks as they come and complete messages formatted when small
 * enough. Each content message marks its synchronizer as processed, which the echoing coroutine
 * may wait on, so an answer can be printed before the next user message. When the response flow
 * stops, the echo coroutine is cancelled and the finish callback runs.
 */
package com.intellij.httpClient.http.request.run.console.presentations.inPlace

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.Message
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.httpClientTasks
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult
import com.intellij.httpClient.http.request.run.getFormattedFile
import com.intellij.httpClient.http.request.run.console.HttpClientBidiClientMessagesInput
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.httpClient.http.request.run.console.HttpResponseConsoleBottomComponent
import com.intellij.httpClient.http.request.run.console.HttpResponsePresentation
import com.intellij.httpClient.http.request.run.console.HttpSucceedResponsePresentation
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPsiElementPointer
import java.time.Duration
import java.util.function.Predicate
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class HttpInplaceStreamingResponsePresentation(response: CommonClientResponse,
                                               request: SmartPsiElementPointer<HttpRequest>,
                                               withCookieJar: Boolean) : HttpSucceedResponsePresentation(response, request, withCookieJar) {

  /**
   * All three fields are taken once from the response body in init; later calls to print read them
   * and never reassign them.
   */
  private val responseBody: Flow<CommonClientResponseBody.TextStream.Message>
  /**
   * Null when the body has no client message stream; then no echo coroutine is launched and no
   * bottom input component is offered.
   */
  private val clientStream: CommonClientResponseBody.TextStream.ClientMessagesStream?
  private val contentFileType: FileType?

  init {
    val body = response.body
    // Throws IllegalStateException for any body that is not a TextStream, so this presentation can
    // only be built for streaming bodies.
    check(body is CommonClientResponseBody.TextStream)
    responseBody = body.content
    clientStream = body.clientMessagesStream
    // When no file type hint is present this stays null, and complete messages are printed
    // unformatted with the file type passed to print.
    contentFileType = body.fileHint?.fileTypeHint
  }

  override fun print(project: Project,
                     printer: HttpClientMessagePrinter,
                     pathToResponse: HttpRequestResponseFileResult?,
                     fileType: FileType,
                     isValid: Predicate<in FileType>,
                     responseFoldingModelProvider: HttpResponsePresentation.HttpResponseFoldingModelFactory?,
                     onFinishPrinting: Runnable?) {
    printHeader(printer, responseFoldingModelProvider)
    printStatus(printer)
    printCookieStorage(project, printer)
    printer.print("\n", ConsoleViewContentType.NORMAL_OUTPUT)

    val coroutinesService = HttpClientCoroutinesService.getInstance(project)

    // The Job of the echo coroutine is kept so the response coroutine can cancel it once the
    // response flow is over.
    val clientStreaming = clientStream?.let { client ->
      coroutinesService.scope(CoroutineName("Client Streaming") + Dispatchers.httpClientTasks).launch {
        client
          .stream
          .collect { message ->
            // give the answer to the previous message a chance to be printed first
            val synchronizerWaiter = message.synchronizerWaiter
            if (synchronizerWaiter != null) {
              // The wait for the answer to the previous message is capped at 10 seconds.
              synchronizerWaiter.waitMessageToAnswerProcessing(Duration.ofSeconds(10))
            }

            printer.print(message.text, ConsoleViewContentType.USER_INPUT)
            printer.print("\n\n", ConsoleViewContentType.NORMAL_OUTPUT)
          }
      }
    }

    coroutinesService.scope(CoroutineName("Response presentation") + Dispatchers.httpClientTasks).launch {
      try {
        responseBody.collect { message ->
          when (message) {
            is CommonClientResponseBody.TextStream.Message.ConnectionClosed -> {
              when (message) {
                Message.ConnectionClosed.End -> {
                  printer.print("\n" + RestClientBundle.message("rest.client.request.connection.closed.message"),
                                ConsoleViewContentType.LOG_INFO_OUTPUT)
                }
                is Message.ConnectionClosed.WithError -> {
                  printer.print("\n" + RestClientBundle.message("rest.client.request.connection.closed.error.message"),
                                ConsoleViewContentType.LOG_ERROR_OUTPUT)
                  if (message.cause.localizedMessage != null) {
                    printer.print("\n" + message.cause.localizedMessage, ConsoleViewContentType.LOG_ERROR_OUTPUT)
                  }
                }
              }
              // Cancels the response coroutine itself, which ends collection after a close
              // message; the finally block below still runs.
              cancel()
            }
            is Message.Content -> {
              when (message) {
                is Message.Content.Chunk -> {
                  printer.printAsFileType(message.value, fileType)
                }
                is Message.Content.Complete -> {
                  // A 15,000-character complete message with a known content type is reformatted
                  // and printed as that type. A 25,000-character one, or any message when
                  // contentFileType is null, is printed raw using the fileType given to print.
                  if (message.value.length < FORMATTING_LIMIT && contentFileType != null) {
                    val file = getFormattedFile(project,
                                                                                      contentFileType,
                                                                                      message.value)
                    printer.printAsFileType(file.text, contentFileType)
                    printer.print("\n", ConsoleViewContentType.NORMAL_OUTPUT)
                  }
                  else {
                    printer.printAsFileType(message.value, fileType)
                    printer.print("\n", ConsoleViewContentType.NORMAL_OUTPUT)
                  }
                }
              }

              // Runs for chunks and complete messages alike, releasing an echo coroutine waiting
              // in waitMessageToAnswerProcessing for this answer.
              message.synchronizer.markMessageToAnswerProcessed()
            }
          }
        }
      }
      finally {
        // Reached on normal completion, on the self-cancel after a close message, and on failure,
        // so in each case the echo coroutine is stopped before onFinishPrinting is called.
        clientStreaming?.cancel()
        onFinishPrinting?.run()
      }
    }
  }

  /**
   * An input component for sending client messages is offered only when the response body carries
   * a client message stream.
   */
  override fun provideResponseViewBottomComponent(project: Project): HttpResponseConsoleBottomComponent? {
    return clientStream?.let {
      HttpClientBidiClientMessagesInput(project, it)
    }
  }

  companion object {
    /**
     * Complete messages of this many characters or more skip formatting.
     */
    private const val FORMATTING_LIMIT = 20000
  }
}
