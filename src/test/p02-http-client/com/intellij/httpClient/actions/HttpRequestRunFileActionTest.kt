package com.intellij.httpClient.actions

import com.intellij.execution.ui.RunContentManager
import com.sun.net.httpserver.HttpServer
import host.Launcher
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

  // Job 1: the registered run-file action runs every request of a .http file (a file with no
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
      val report = Launcher.run(arrayOf(folder.toString(), "HttpRequestRunFileAction", "api.http")) {}
      assertEquals(0, report.exitCode, report.lines.joinToString("\n"))

      val descriptor = RunContentManager.getInstance(report.project!!).allDescriptors.single()
      assertEquals("All in api", descriptor.displayName)
      assertTrue(descriptor.processHandler!!.waitFor(20_000), paths.toString())
      assertEquals(listOf("GET /first", "POST /second"), paths.toList())
    }
    finally {
      server.stop(0)
    }
  }
}
