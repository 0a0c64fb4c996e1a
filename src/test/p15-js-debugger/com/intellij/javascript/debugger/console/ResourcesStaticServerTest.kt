/*
 * Starts the host and then the built-in server, and sends real HTTP requests to URLs derived from
 * ResourcesStaticServer.mainUrl. The console page and a style sheet beside it must load. A path
 * outside the page's folder and a file that does not exist must each answer 404. Each test sets
 * rpc.port and waits for the server to start before its first request.
 */
package com.intellij.javascript.debugger.console

import host.Launcher
import org.jetbrains.ide.BuiltInServerManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Path
import java.time.Duration

/** The debugger console's page, served by the registered handler of the built-in server (started as the host starts it, on a free port). */
class ResourcesStaticServerTest {
  /**
   * Uses a new client for each call with no timeout, so it blocks until an answer arrives.
   */
  private fun get(url: String): HttpResponse<String> =
    HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI(url)).build(), HttpResponse.BodyHandlers.ofString())

  @Test
  fun `the console page and its look's style sheet are served and a path outside the page's folder is not`(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}
    // Set after Launcher.run but before waitForStart, and port 0 lets the system pick the port.
    System.setProperty("rpc.port", "0")
    BuiltInServerManager.getInstance().waitForStart()

    val page = get(ResourcesStaticServer.mainUrl)
    assertEquals(200, page.statusCode())
    // The body is passed as the failure message, so a wrong page shows what was actually served.
    assertTrue(page.body().contains("WebConsole.instance()"), page.body())
    // Cutting at console.html leaves the folder URL, which still ends with a slash.
    val folderUrl = ResourcesStaticServer.mainUrl.substringBefore("console.html")
    assertTrue(get(folderUrl + "light.css").body().contains("background"))
    // Expects the folder URL to end in frontend/. Swapping that for other/ stays on the same
    // server but leaves the page's folder.
    assertEquals(404, get(folderUrl.removeSuffix("frontend/") + "other/console.html").statusCode())
  }

  @Test
  fun `a page file that is missing is answered with not found`(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}
    System.setProperty("rpc.port", "0")
    BuiltInServerManager.getInstance().waitForStart()

    val url = ResourcesStaticServer.mainUrl.substringBefore("console.html") + "missing.js"
    // A ten-second timeout makes a request that never gets an answer fail instead of hanging.
    val request = HttpRequest.newBuilder(URI(url)).timeout(Duration.ofSeconds(10)).build()
    assertEquals(404, HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).statusCode())
  }
}
