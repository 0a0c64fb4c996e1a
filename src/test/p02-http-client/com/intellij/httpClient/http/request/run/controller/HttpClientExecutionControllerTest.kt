/*
 * Runs one request through HttpClientExecutionController without going through a run
 * configuration's state. The request text is parsed, its {{port}} variable is resolved from an
 * in-memory environment, and the controller is wired to a fresh process handler and a
 * single-response console. A loopback HttpServer answers with a 17-byte plain-text body. The test
 * waits on a latch counted down by the completion callback passed to the controller, then flushes
 * the console and checks the printed status, body and summary lines.
 */
package com.intellij.httpClient.http.request.run.controller

import com.intellij.execution.console.ConsoleViewWrapperBase
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties
import com.intellij.httpClient.http.request.HttpRequestTestFiles
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutorImpl
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.HttpRunRequestInfo
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfigurationType
import com.intellij.httpClient.http.request.run.console.HttpSingleResponseConsole
import com.intellij.psi.SmartPointerManager
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class HttpClientExecutionControllerTest {
  private val project = HttpRequestTestFiles.project

  // A request runs through the execution controller, which sends it and shows the response
  // in the single-response console.
  @Test
  fun `request runs through the controller into the response console`() {
    // Port 0 picks a free loopback port, which is handed to the request through the environment
    // below.
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/hello") { exchange ->
      val answer = "hello from server".toByteArray()
      exchange.responseHeaders.add("Content-Type", "text/plain")
      exchange.sendResponseHeaders(200, answer.size.toLong())
      exchange.responseBody.use { it.write(answer) }
    }
    server.start()
    try {
      // requestBlocks[0] is the only block; !! fails if parsing produced no request.
      val request = HttpRequestTestFiles.parse("GET http://localhost:{{port}}/hello\n").requestBlocks[0].request!!
      // The "test" environment maps port to the server's port, so {{port}} resolves when the
      // request is sent.
      val substitutor = HttpRequestVariableSubstitutorImpl.create(
        project, HttpRequestEnvironment.create("test", mapOf("port" to server.address.port.toString())),
        HttpRequestGlobalContext.getInstance(project))
      val info = HttpRunRequestInfo.create(request, SmartPointerManager.createPointer(request), substitutor)
      val configuration = HttpRequestRunConfiguration(project, HttpRequestRunConfigurationType.getInstance().configurationFactories[0], "test")
      val processHandler = HttpClientRequestProcessHandler(false)
      val console = HttpSingleResponseConsole(
        project, SMTRunnerConsoleProperties(project, configuration, "HTTP Client", DefaultRunExecutor.getRunExecutorInstance()),
        processHandler, false, info)
      val finished = CountDownLatch(1)
      // The lambda is the completion callback that releases the latch; execute() is called before
      // the handler is started.
      HttpClientExecutionController.create(project, info, processHandler, console, { finished.countDown() }, false,
                                           configuration.settings, false).execute()
      processHandler.startNotify()

      assertTrue(finished.await(20, TimeUnit.SECONDS))
      val view = (console.console as ConsoleViewWrapperBase).delegate as ConsoleViewImpl
      // Buffered console output is flushed into the document before it is read.
      view.flushDeferredText()
      val text = view.editor.document.text
      // The console prints the status line, headers and summary; a small text body is shown in place,
      // and also goes to the saved response file.
      assertTrue(text.startsWith("HTTP/1.1 200 OK\n"), text)
      assertTrue(text.contains("\nhello from server\n"), text)
      assertTrue(text.contains("Response code: 200 (OK)"), text)
      // 17 is the byte length of "hello from server".
      assertTrue(text.contains("Content length: 17 bytes"), text)
    }
    finally {
      server.stop(0)
    }
  }
}
