/*
 * Tests the HTTP request run configuration: building it from the registered type, naming it,
 * checking it, and running it against loopback HTTP servers and a WebSocket test server.
 * configuration writes api.http into the temporary folder, opens the folder as a project and
 * returns a template configuration for that file. Callers then set the run type, the 1-based index
 * and the environment before running. run executes the profile state, waits for the process to end
 * and returns the flushed console text. The response-handler test instead builds the run's tabs
 * into a RunnerLayoutUi to read its Tests and script tabs.
 */
package com.intellij.httpClient.http.request.run.config

import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.console.ConsoleViewWrapperBase
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.httpClient.executor.websocket.WebSocketTestServer
import com.intellij.httpClient.http.request.run.RunHttpRequestProfileState
import com.intellij.notification.Notifications
import com.intellij.openapi.extensions.ExtensionPointName
import com.sun.net.httpserver.HttpServer
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class HttpRequestRunConfigurationTest {
  @TempDir
  lateinit var folder: Path

  /** A configuration of the registered type for api.http in [folder], holding [text]. */
  private fun configuration(text: String): HttpRequestRunConfiguration {
    // Each call overwrites api.http, so every test sees only its own request text.
    val file = Files.writeString(folder.resolve("api.http"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val type = ExtensionPointName<ConfigurationType>("com.intellij.configurationType").extensionList
      .filterIsInstance<HttpRequestRunConfigurationType>().single()
    // Fails unless the registered type has exactly one factory and that factory is of the Factory
    // class.
    return (type.configurationFactories.single() as HttpRequestRunConfigurationType.Factory).createTemplateConfiguration(project)
      .also { it.settings.filePath = file.toString() }
  }

  /** Runs the configuration and gives the text its console shows. */
  private fun run(configuration: HttpRequestRunConfiguration): String {
    // Fails the test if the state is not a RunHttpRequestProfileState; the listener is added
    // before startNotify so a quick termination is not missed.
    val result = (configuration.getState(DefaultRunExecutor.getRunExecutorInstance()) as RunHttpRequestProfileState).execute()
    val finished = CountDownLatch(1)
    result.processHandler.addProcessListener(object : ProcessListener {
      override fun processTerminated(event: ProcessEvent) = finished.countDown()
    })
    result.processHandler.startNotify()
    assertTrue(finished.await(20, TimeUnit.SECONDS))
    val view = (result.executionConsole as ConsoleViewWrapperBase).delegate as ConsoleViewImpl
    view.flushDeferredText()
    return view.editor.document.text
  }

  // A request of a .http file is run from a run configuration of the registered type, with
  // an environment, through the execution controller; its response shows in the run's console.
  @Test
  fun `a request run from its run configuration`() {
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/items") { exchange ->
      val answer = "[]".toByteArray()
      // The server echoes the request's X-User header back as X-Seen, so the console shows whether
      // the header was sent.
      exchange.responseHeaders.add("X-Seen", exchange.requestHeaders.getFirst("X-User"))
      exchange.sendResponseHeaders(200, answer.size.toLong())
      exchange.responseBody.use { it.write(answer) }
    }
    server.start()
    try {
      // The environment file is written before configuration() opens the project.
      Files.writeString(folder.resolve("http-client.env.json"), """{"dev": {"host": "localhost:${server.address.port}"}}""")
      // The first request goes to /nothing, which has no context; index 2 selects the second,
      // /items.
      val configuration = configuration("GET http://{{host}}/nothing\n\n###\nGET http://{{host}}/items\nX-User: ann\n")
      configuration.settings.runType = HttpRequestRunType.SINGLE_REQUEST
      configuration.settings.index = 2
      configuration.settings.environment = "dev"
      // The generated name combines the file name without extension and the request number, giving
      // "api | #2".
      configuration.setGeneratedName()
      // Throws RuntimeConfigurationException when the settings name no request of the file; here
      // it must pass.
      configuration.checkConfiguration()
      val output = run(configuration)
      assertEquals("api | #2", configuration.name)
      assertEquals("HTTP Request", HttpRequestRunConfigurationType.getInstance().displayName)
      // The header is matched in lowercase so its case in the console does not matter.
      assertTrue("x-seen: ann" in output.lowercase() && "Response code: 200 (OK)" in output, output)
    }
    finally {
      server.stop(0)
    }
  }

  // A run resolves the environment its settings name, though no check ran before it.
  @Test
  fun `a run uses its environment without a check first`() {
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/items") { exchange ->
      exchange.sendResponseHeaders(204, -1)
      exchange.close()
    }
    server.start()
    try {
      Files.writeString(folder.resolve("http-client.env.json"), """{"dev": {"host": "localhost:${server.address.port}"}}""")
      val configuration = configuration("GET http://{{host}}/items\n")
      configuration.settings.runType = HttpRequestRunType.SINGLE_REQUEST
      configuration.settings.index = 1
      configuration.settings.environment = "dev"
      val output = run(configuration)
      assertTrue("Response code: 204" in output, output)
    }
    finally {
      server.stop(0)
    }
  }

  /**
   * A 302 from /old to /new is followed, and the console lists each redirect target before the
   * final response.
   */
  @Test
  fun `a redirected request lists its redirections`() {
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/old") { exchange ->
      exchange.responseHeaders.add("Location", "/new")
      // The Location is relative; the expected output shows it as a full URL with host and port.
      exchange.sendResponseHeaders(302, -1)
      exchange.close()
    }
    server.createContext("/new") { exchange ->
      exchange.sendResponseHeaders(204, -1)
      exchange.close()
    }
    server.start()
    try {
      val configuration = configuration("GET http://localhost:${server.address.port}/old\n")
      configuration.settings.runType = HttpRequestRunType.SINGLE_REQUEST
      configuration.settings.index = 1
      configuration.settings.setNoEnvironment()

      val output = run(configuration)
      // The exact substring needs the "Redirections:" header, one "-> " line, a blank line and
      // then the final status line.
      assertTrue("Redirections:\n-> http://localhost:${server.address.port}/new\n\nHTTP/1.1 204" in output, output)
    }
    finally {
      server.stop(0)
    }
  }

  // The messages of a WebSocket request's stream are printed in the run's console as they come.
  @Test
  fun `a WebSocket request run prints the messages of its stream`() {
    // The test expects the lambda's text for the message sent, "echo: hello", in the console; use
    // closes the server when the block ends.
    WebSocketTestServer(closeAfter = 1) { listOf("echo: $it") }.use { server ->
      val configuration = configuration("WEBSOCKET ws://localhost:${server.port}/chat\n\n===\nhello\n")
      configuration.settings.runType = HttpRequestRunType.SINGLE_REQUEST
      configuration.settings.index = 1
      configuration.settings.setNoEnvironment()
      val output = run(configuration)
      assertTrue("echo: hello" in output, output)
    }
  }

  // Each test of a response handler shows in the Tests tab, passed or failed; the handler's
  // tab tells its end, and a notification counts the failed and passed tests.
  @Test
  fun `the tests of a response handler show in the Tests tab`() {
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/") { exchange ->
      exchange.sendResponseHeaders(200, 2)
      exchange.responseBody.use { it.write("ok".toByteArray()) }
    }
    server.start()
    try {
      // The handler defines two tests: "status" passes on the 200, while "empty" fails because the
      // body "ok" has length 2.
      val configuration = configuration("GET http://localhost:${server.address.port}/items\n\n> {%\n" +
                                        "client.test(\"status\", function () { client.assert(response.status === 200, \"not 200\"); });\n" +
                                        "client.test(\"empty\", function () { client.assert(response.body.length === 0, \"not empty\"); });\n%}\n")
      configuration.settings.runType = HttpRequestRunType.SINGLE_REQUEST
      configuration.settings.index = 1
      configuration.settings.setNoEnvironment()
      val result = (configuration.getState(DefaultRunExecutor.getRunExecutorInstance()) as RunHttpRequestProfileState).execute()
      // Here the test waits on the process handler itself, since the tabs are only built after the
      // run has ended.
      result.processHandler.startNotify()
      assertTrue(result.processHandler.waitFor(20_000))
      // buildUi puts the run's tabs into this layout, where findContent can look them up by their
      // ids.
      val ui = RunnerLayoutUi()
      (result.executionConsole as ConsoleViewWrapperBase).buildUi(ui)

      // The children follow the order in which the script declared its tests.
      val tests = (ui.findContent("HTTP_RESPONSE_HANDLER_TESTS")!!.component as SMTRunnerConsoleView).resultsViewer.testsRootNode.children
      assertEquals(listOf("status" to true, "empty" to false), tests.map { it.name to it.isPassed })
      // The failure message starts with the text given to client.assert.
      assertTrue(tests[1].errorMessage!!.startsWith("not empty"), tests[1].errorMessage)
      val handlerTab = (ui.findContent("HTTP_RESPONSE_HANDLER_SCRIPT")!!.component as ConsoleViewImpl).editor.document.text
      assertTrue(handlerTab.endsWith("\nResponse handler script finished."), handlerTab)
      // The notification counts one failed and one passed test.
      assertTrue(Notifications.Bus.getShown().any { it.content == "Tests failed: 1, passed: 1" }, Notifications.Bus.getShown().toString())
    }
    finally {
      server.stop(0)
    }
  }

  // The request a configuration names is looked up by identifier first, then by 1-based index;
  // one that is not in the file fails the check before any run.
  @Test
  fun `a configuration naming no request of its file is refused`() {
    // Two requests; with the template's default run type the suggested name is "All in api".
    val configuration = configuration("GET http://localhost/a\n\n###\nGET http://localhost/b\n")
    configuration.settings.setNoEnvironment()
    assertEquals("All in api", configuration.suggestedName())
    configuration.settings.runType = HttpRequestRunType.SINGLE_REQUEST
    // There is no third request, so the check must fail and report the two the file has.
    configuration.settings.index = 3
    assertEquals("There is no request #3 in the file, it has 2 requests", assertThrows<RuntimeConfigurationException> { configuration.checkConfiguration() }.message)
    // With an identifier set, the message names it instead of index 3, which shows that the
    // identifier is looked up first.
    configuration.settings.requestIdentifier = "missing"
    assertEquals("There is no request named missing in the file", assertThrows<RuntimeConfigurationException> { configuration.checkConfiguration() }.message)
  }
}
