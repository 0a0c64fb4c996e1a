/*
 * Tests WebConsoleHistoryView against a real headless Chromium. ChromiumConsolePanel implements
 * ConsoleHtmlPanel by sending each script as a DevTools protocol Runtime.evaluate request over one
 * WebSocket. The panel matches each reply to its request by an incrementing id, held in a
 * concurrent map that the socket listener completes. The test starts the IDE host and the built-in
 * server, then launches Chromium on a free debugging port and finds the blank page's socket
 * through /json/list. It hands the panel to the view, prints one message in a batch and reads the
 * rendered text back from the page's DOM.
 */
package com.intellij.javascript.debugger.console

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.execution.ui.ConsoleViewContentType
import host.Launcher
import org.jetbrains.ide.BuiltInServerManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Color
import java.awt.Component
import java.awt.event.KeyListener
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.net.http.WebSocket
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.JPanel

/** The console page's scripts in headless Chromium, called as the embedded browser's panel calls them (over the DevTools protocol instead). */
class WebConsoleHistoryViewTest {
  /**
   * Every call runs on the page itself, so the view's scripts meet the real DOM; calls without a
   * page counterpart (key listeners, bridge, background, devtools) do nothing.
   */
  private class ChromiumConsolePanel(webSocketUrl: String) : ConsoleHtmlPanel {
    private val gson = Gson()
    private val ids = AtomicInteger()
    /**
     * Pending requests keyed by id; the listener removes and completes the matching future, and
     * messages without an id (protocol events) are dropped.
     */
    private val replies = ConcurrentHashMap<Int, CompletableFuture<JsonObject>>()
    private val socket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI(webSocketUrl), object : WebSocket.Listener {
      // A message can arrive in several frames, so text is buffered until the frame marked last
      // and cleared after parsing.
      private val text = StringBuilder()
      override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
        text.append(data)
        if (last) {
          val message = JsonParser.parseString(text.toString()).asJsonObject
          text.setLength(0)
          message.get("id")?.let { replies.remove(it.asInt)?.complete(message) }
        }
        // Asks for the next message; without it the listener would receive nothing after the
        // first.
        webSocket.request(1)
        return null
      }
    }).join()

    /**
     * The future is registered before sending so a fast reply still finds it. The method returns
     * the inner remote object: for a reply
     * {"id":1,"result":{"result":{"type":"boolean","value":true}}} it returns
     * {"type":"boolean","value":true}. It waits at most 30 seconds.
     */
    fun evaluate(expression: String): JsonObject? {
      val id = ids.incrementAndGet()
      val reply = CompletableFuture<JsonObject>().also { replies[id] = it }
      socket.sendText(gson.toJson(mapOf("id" to id, "method" to "Runtime.evaluate",
                                        "params" to mapOf("expression" to expression, "returnByValue" to true))), true).join()
      return reply.get(30, TimeUnit.SECONDS).getAsJsonObject("result")?.getAsJsonObject("result")
    }

    override fun getComponent(): Component = JPanel()
    override fun load(mainUrl: String) {
      // The URL is JSON-encoded so it becomes a quoted JavaScript string literal.
      evaluate("location.href = ${gson.toJson(mainUrl)}")
    }
    override fun executeScript(s: String): Any? = evaluate(s)
    /**
     * Runs at once; waiting for the page happens in onInit instead.
     */
    override fun runWhenPageReady(runnable: () -> Unit) = runnable()
    override fun callJS(method: String, vararg args: Any) {
      // Arguments are spread from a JSON array: callJS("add", 1, "x") runs
      // WebConsole.instance().add(...[1,"x"]); and callJS("clear") runs
      // WebConsole.instance().clear();.
      executeScript("WebConsole.instance().$method(${if (args.isEmpty()) "" else "..." + gson.toJson(args)});")
    }
    override fun callJS(method: String, args: Array<Any>, callback: (String?) -> Unit) = throw UnsupportedOperationException()
    override fun runRequestsBatch(batch: List<Pair<String, Array<Any>>>) {
      executeScript("window.processRequests(${gson.toJson(batch)})")
    }
    override fun addKeyListener(keyListener: KeyListener) {}
    override fun removeKeyListener(keyListener: KeyListener) {}
    /**
     * Polls every 50 ms for up to 30 seconds until the page has loaded and defines WebConsole. It
     * calls function even when the deadline passes, so a page that never loads surfaces as a
     * failed assertion later.
     */
    override fun onInit(function: () -> Unit) {
      val deadline = System.currentTimeMillis() + 30000
      while (evaluate("document.readyState == 'complete' && !!window.WebConsole")?.get("value")?.asBoolean != true && System.currentTimeMillis() < deadline) {
        Thread.sleep(50)
      }
      function()
    }
    override fun setBridge(jsBridge: JSBridge) {}
    override fun setBackground(background: Color) {}
    override fun openDevtools() {}
    override fun dispose() {
      socket.sendClose(WebSocket.NORMAL_CLOSURE, "")
    }
  }

  @Test
  fun `a value printed to the web console shows on the served page in headless chromium`(@TempDir folder: Path) {
    // Looks for an executable named chromium on PATH; the assumption skips the test rather than
    // failing it when none is found.
    val chromium = System.getenv("PATH").split(java.io.File.pathSeparator).map { Path.of(it, "chromium") }.firstOrNull(Files::isExecutable)
    assumeTrue(chromium != null, "chromium is not installed")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    System.setProperty("rpc.port", "0")
    BuiltInServerManager.getInstance().waitForStart()

    // A fresh profile keeps the browser's state apart from other runs and is deleted in the outer
    // finally.
    val profile = Files.createTempDirectory("chromium-profile")
    val browser = ProcessBuilder(chromium.toString(), "--headless", "--no-sandbox", "--remote-debugging-port=0",
                                 "--user-data-dir=$profile", "about:blank").start()
    try {
      val port = browser.errorStream.bufferedReader().lineSequence().first { it.startsWith("DevTools listening on") }
        .substringAfter("127.0.0.1:").substringBefore("/")
      val targets = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI("http://127.0.0.1:$port/json/list")).build(),
                                                    HttpResponse.BodyHandlers.ofString()).body()
      // The first target of type page is the about:blank tab; its debugger URL is the one the
      // panel connects to.
      val page = JsonParser.parseString(targets).asJsonArray.map { it.asJsonObject }.first { it.get("type").asString == "page" }
      val panel = ChromiumConsolePanel(page.get("webSocketDebuggerUrl").asString)
      val view = WebConsoleHistoryView(project, WebConsoleViewSettings(), panel)
      try {
        view.runInBatch {
          view.startMessage(MessageType.LOG, "info", "console-api")
          view.print(Text("sum = 3", ConsoleViewContentType.NORMAL_OUTPUT))
        }
        // The first .message element under #output must hold exactly the printed text.
        assertEquals("sum = 3", panel.evaluate("document.querySelector('#output .message').innerText")!!.get("value").asString)
      }
      finally {
        // The view is disposed while the browser still runs, so the panel's socket closes
        // normally.
        com.intellij.openapi.util.Disposer.dispose(view)
      }
    }
    finally {
      // Waiting for exit before deleting the profile keeps the folder from still being in use.
      browser.destroy()
      browser.waitFor()
      profile.toFile().deleteRecursively()
    }
  }
}
