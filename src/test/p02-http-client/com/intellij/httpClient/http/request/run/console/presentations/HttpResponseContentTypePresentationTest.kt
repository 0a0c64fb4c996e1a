/*
 * Checks the inlay that the run console adds at the end of a response's Content-Type line. Each
 * test starts a loopback HttpServer on a free port that answers /data with a small JSON body under
 * a chosen Content-Type. It then runs GET against that server through a run configuration and
 * waits for the process to terminate before reading the console editor. For an unknown type, the
 * test clicks the inlay, picks JSON in the popup, and checks both the stored mark and the inlay's
 * width; for application/json it expects no inlay. The server is stopped and the mark removed in
 * finally, so the mark does not carry into later tests.
 */
package com.intellij.httpClient.http.request.run.console.presentations

import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.console.ConsoleViewWrapperBase
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.httpClient.execution.HttpClientUserMimeTypeRegistry
import com.intellij.httpClient.execution.HttpClientUsersMimeTypes
import com.intellij.httpClient.http.request.run.RunHttpRequestProfileState
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfigurationType
import com.intellij.httpClient.http.request.run.config.HttpRequestRunType
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.popup.list.ListPopupImpl
import com.sun.net.httpserver.HttpServer
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Point
import java.awt.event.MouseEvent
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

class HttpResponseContentTypePresentationTest {
  @TempDir
  lateinit var folder: Path

  /** Runs `GET [url]` from a run configuration of the registered type; gives the editor of its console. */
  private fun run(url: String): Editor {
    val file = Files.writeString(folder.resolve("api.http"), "GET $url\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // The configuration type is taken from the registered extensions; single() fails if it is
    // missing or registered twice.
    val type = ExtensionPointName<ConfigurationType>("com.intellij.configurationType").extensionList
      .filterIsInstance<HttpRequestRunConfigurationType>().single()
    val configuration = (type.configurationFactories.single() as HttpRequestRunConfigurationType.Factory).createTemplateConfiguration(project)
    configuration.settings.filePath = file.toString()
    configuration.settings.runType = HttpRequestRunType.SINGLE_REQUEST
    configuration.settings.index = 1
    configuration.settings.setNoEnvironment()
    val result = (configuration.getState(DefaultRunExecutor.getRunExecutorInstance()) as RunHttpRequestProfileState).execute()
    // The latch is counted down in processTerminated; the listener is added before startNotify so
    // the termination event cannot be missed.
    val finished = CountDownLatch(1)
    result.processHandler.addProcessListener(object : ProcessListener {
      override fun processTerminated(event: ProcessEvent) = finished.countDown()
    })
    result.processHandler.startNotify()
    // Waits at most 20 seconds; a false result fails the test.
    assertTrue(finished.await(20, TimeUnit.SECONDS))
    val view = (result.executionConsole as ConsoleViewWrapperBase).delegate as ConsoleViewImpl
    // Flushing moves buffered console output into the document so the header line and its inlays
    // can be found.
    view.flushDeferredText()
    return view.editor
  }

  /** The inlays at the end of the response's Content-Type line. */
  private fun contentTypeInlays(editor: Editor, contentType: String): List<PresentationRenderer> {
    val text = editor.document.text
    // The search ignores case, and lineEnd is the offset of the newline after the header, where
    // the inlay is anchored.
    val lineEnd = text.indexOf('\n', text.indexOf("Content-Type: $contentType", ignoreCase = true))
    // A zero-length range at lineEnd selects the inline elements anchored exactly there; renderers
    // of other kinds are dropped.
    return editor.inlayModel.getInlineElementsInRange(lineEnd, lineEnd).mapNotNull { it.renderer as? PresentationRenderer }
  }

  private fun serve(contentType: String): HttpServer {
    // Port 0 lets the system pick a free port, read back later through server.address.port; a
    // backlog of 0 uses the default.
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/data") { exchange ->
      val answer = "{\"a\": 1}".toByteArray()
      exchange.responseHeaders.add("Content-Type", contentType)
      // Passing the body length up front sends a fixed Content-Length; with 0 the exchange would
      // be chunked.
      exchange.sendResponseHeaders(200, answer.size.toLong())
      exchange.responseBody.use { it.write(answer) }
    }
    server.start()
    return server
  }

  // A response of a content type the client does not know shows the type in an inlay at the
  // end of its Content-Type line; choosing JSON in the inlay's popup marks the type, and the inlay
  // then names the mark.
  @Test
  fun `an unknown content type is marked from its inlay`() {
    // A made-up subtype that the client has no mapping for.
    val server = serve("application/x-p02")
    try {
      val editor = run("http://localhost:${server.address.port}/data")
      val renderer = contentTypeInlays(editor, "application/x-p02").single()
      // The width is recorded before the click so it can be compared after marking.
      val widthBefore = renderer.presentation.width
      val component = editor.contentComponent
      // A single left-button click at (1, 1), inside the inlay.
      renderer.mouseClicked(MouseEvent(component, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1), Point(1, 1))
      // The click opens a popup as a child of the editor's content component; single() fails if
      // none or several are open.
      val popup = JBPopupFactory.getInstance().getChildPopups(component).single() as ListPopupImpl
      assertEquals("Treat 'application/x-p02' As", popup.caption)

      // Chosen on the event thread, as a click is; the inlay is refreshed there once the popup has closed.
      SwingUtilities.invokeAndWait { popup.choose(HttpClientUserMimeTypeRegistry.MimeTypeMark.JSON.ordinal) }
      // An empty task run on the event thread returns only after the tasks queued before it have
      // run, including the inlay refresh.
      SwingUtilities.invokeAndWait {}
      assertEquals(HttpClientUserMimeTypeRegistry.MimeTypeMark.JSON, HttpClientUsersMimeTypes.usersMimeTypeMark("application/x-p02"))
      // A wider presentation shows that the inlay now names the mark.
      assertTrue(renderer.presentation.width > widthBefore)
    }
    finally {
      // unmarkIf removes the mark only while it is still JSON.
      HttpClientUserMimeTypeRegistry.instance.unmarkIf("application/x-p02", HttpClientUserMimeTypeRegistry.MimeTypeMark.JSON)
      server.stop(0)
    }
  }

  @Test
  fun `a predefined content type gets no inlay`() {
    val server = serve("application/json")
    try {
      val editor = run("http://localhost:${server.address.port}/data")
      // application/json is a type the client already knows, so no renderer is attached at the end
      // of its line.
      assertEquals(emptyList<PresentationRenderer>(), contentTypeInlays(editor, "application/json"))
    }
    finally {
      server.stop(0)
    }
  }
}
