/*
 * Checks the HTTP client's Run Anything provider end to end. The test writes a request file and an
 * environment file into a temporary folder, opens the folder as a project and finds the registered
 * provider. It then lists the provider's values for the "http-client" prefix and executes two of
 * them. A loopback server records each requested path, and waitFor polls that record because runs
 * finish asynchronously.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.ide.actions.runAnything.RunAnythingAction
import com.intellij.ide.actions.runAnything.activity.RunAnythingProviderBase
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.sun.net.httpserver.HttpServer
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.Collections

class HttpRequestRunAnythingProviderTest {
  // Not a @TempDir: the runs write their history into the folder after the test ends.
  private val folder = Files.createTempDirectory("http-client-run-anything")

  // The registered Run Anything provider lists the project's named requests as commands;
  // a chosen one runs without an environment, or, with the debug executor, with the file's environment.
  @Test
  fun `named requests are listed and run from Run Anything`() {
    // Synchronized because the server thread adds paths while the test thread reads them.
    val paths = Collections.synchronizedList(ArrayList<String>())
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/") { exchange ->
      paths.add(exchange.requestURI.path)
      exchange.sendResponseHeaders(200, 2)
      exchange.responseBody.use { it.write("ok".toByteArray()) }
    }
    server.start()
    try {
      val port = server.address.port
      Files.writeString(folder.resolve("api.http"),
                        "### plain_one\nGET http://localhost:$port/plain\n\n###\nGET http://localhost:$port/unnamed\n\n### with env\nGET http://{{host}}/env\n")
      // The "dev" environment supplies host with the server's port, so /env reaches the server
      // only when that environment is used.
      Files.writeString(folder.resolve("http-client.env.json"), """{"dev": {"host": "localhost:$port"}}""")
      val report = Launcher.run(arrayOf(folder.toString())) {}
      val project = report.project!!
      val provider = ExtensionPointName<RunAnythingProviderBase<*>>("com.intellij.runAnything.executionProvider").extensionList
        .filterIsInstance<HttpRequestRunAnythingProvider>().single()
      val context = SimpleDataContext.getProjectContext(project)

      val values = provider.getValues(context, "http-client").toList()
      assertEquals(listOf("http-client plain__one in api", "http-client with env in api"), values.map { provider.getCommand(it) })

      // A context holding only the project runs the first value, plain_one, which has no
      // placeholder to resolve.
      provider.execute(context, values[0])
      waitFor { paths.isNotEmpty() }
      // Putting the debug executor into the context makes the run use the file's environment, so
      // {{host}} resolves to the server.
      provider.execute(SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project)
                         .add(RunAnythingAction.EXECUTOR_KEY, DefaultDebugExecutor.getDebugExecutorInstance()).build(), values[1])
      waitFor { paths.size > 1 }
      // The order is fixed because each run is waited for before the next starts.
      assertEquals(listOf("/plain", "/env"), paths.toList())
    }
    finally {
      server.stop(0)
    }
  }

  /**
   * Returns as soon as the condition holds, or after 20 seconds without failing; the assertion
   * that follows reports a timeout.
   */
  private fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(50)
  }
}
