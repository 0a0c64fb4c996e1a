package com.intellij.httpClient.actions

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.RunContentManager
import com.sun.net.httpserver.HttpServer
import host.Launcher
import org.jetbrains.ide.BuiltInServerManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.util.Collections
import java.util.concurrent.TimeUnit

class HttpRequestRunFileActionTest {
  @TempDir
  lateinit var folder: Path

  // The registered run-file action runs every request of a .http file (a file with no
  // environments runs at once, without one) through an HTTP request run configuration.
  @Test
  fun `the run-file action runs all requests of the file`() {
    val paths = Collections.synchronizedList(ArrayList<String>())
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/") { exchange ->
      paths.add(exchange.requestMethod + " " + exchange.requestURI.path)
      exchange.sendResponseHeaders(200, 2)
      exchange.responseBody.use { it.write("ok".toByteArray()) }
    }
    server.start()
    try {
      val base = "http://localhost:${server.address.port}"
      Files.writeString(folder.resolve("api.http"), "GET $base/first\n\n###\nPOST $base/second\n\nbody\n")
      val report = Launcher.run(arrayOf(folder.toString(), "HTTPClient.RunAll", "api.http")) {}
      assertEquals(0, report.exitCode, report.lines.joinToString("\n"))

      val descriptor = RunContentManager.getInstance(report.project!!).allDescriptors.single()
      assertEquals("All in api", descriptor.displayName)
      assertTrue(descriptor.processHandler!!.waitFor(20_000), paths.toString())
      assertEquals(listOf("GET /first", "POST /second"), paths.toList())
      // the responses show in the run's console
      val console = descriptor.executionConsole as ConsoleViewImpl
      assertEquals(2, console.editor.document.text.split("Response code: 200 (OK)").size - 1, console.editor.document.text)
    }
    finally {
      server.stop(0)
    }
  }

  // A request whose response handler or pre-request script fails has its error shown; the run goes on with
  // the next requests (the request of a failed pre-request script is not sent) and ends.
  @Test
  fun `the run goes on past a failing script and ends`() {
    val paths = Collections.synchronizedList(ArrayList<String>())
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/") { exchange ->
      paths.add(exchange.requestURI.path)
      exchange.sendResponseHeaders(200, 2)
      exchange.responseBody.use { it.write("ok".toByteArray()) }
    }
    server.start()
    try {
      val base = "http://localhost:${server.address.port}"
      Files.writeString(folder.resolve("api.http"), "GET $base/first\n\n> {% undefinedFunction() %}\n\n###\n" +
                                                    "< {% undefinedFunction() %}\nGET $base/second\n\n###\nGET $base/third\n")
      val report = Launcher.run(arrayOf(folder.toString(), "HTTPClient.RunAll", "api.http")) {}
      val descriptor = RunContentManager.getInstance(report.project!!).allDescriptors.single()
      assertTrue(descriptor.processHandler!!.waitFor(20_000), paths.toString())
      assertEquals(listOf("/first", "/third"), paths.toList())
      val text = (descriptor.executionConsole as ConsoleViewImpl).editor.document.text
      assertEquals(2, text.split("ReferenceError: \"undefinedFunction\" is not defined.").size - 1, text)
    }
    finally {
      server.stop(0)
    }
  }

  // Requests to the examples demo server are scheduled on it in a whole-file run too, so the
  // comment the first posts is found by the second.
  @Test
  fun `the requests of an examples file reach the demo server`() {
    System.setProperty("rpc.port", "0")
    BuiltInServerManager.getInstance().waitForStart()
    val post = "POST http://{{\$exampleServer}}/graphql\nContent-Type: application/json\n\n"
    Files.writeString(folder.resolve("api.http"), post + """{"query": "mutation { newComment(userName: \"ann\", text: \"hi file\") { by } }"}""" +
                                                  "\n\n###\n" + post + """{"query": "query { getCommentsWith(text: \"hi file\") { by } }"}""" + "\n")
    val report = Launcher.run(arrayOf(folder.toString(), "HTTPClient.RunAll", "api.http")) {}
    val descriptor = RunContentManager.getInstance(report.project!!).allDescriptors.single()
    assertTrue(descriptor.processHandler!!.waitFor(20_000))
    val text = (descriptor.executionConsole as ConsoleViewImpl).editor.document.text
    assertTrue("""{"data":{"getCommentsWith":[{"by":"ann"}]}}""" in text, text)
  }
}
