/*
 * Tests the editor notification toolbar that the registered provider puts above a .http file. Each
 * test writes files into a temp folder, opens it as a project and finds the single
 * HttpClientNotificationPanelProvider. It builds the panel for the opened editor and reads the
 * toolbar from the panel's first child. The checks cover the action texts and buttons, and that
 * Add Request appends a request. They also cover an environment chosen in the combo being stored
 * and used by Run All against a local HTTP server. Finally, a narrowed toolbar must keep one row
 * and ask for the environment before running.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.RunContentManager
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.ex.ComboBoxAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.ui.EditorNotificationProvider
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.util.ui.UIUtil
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
import javax.swing.AbstractButton
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.SwingUtilities

class HttpClientNotificationPanelProviderTest {
  // The registered provider puts the toolbar above a .http file, with Add Request, the
  // history, the converters and Run All; Add Request adds a GET request at the end of the file.
  @Test
  fun `the toolbar above a http file holds its actions and Add Request adds a request`(@TempDir folder: Path) {
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), "GET http://localhost/items\n"))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val provider = ExtensionPointName<EditorNotificationProvider>("com.intellij.editorNotificationProvider").extensionList
      .filterIsInstance<HttpClientNotificationPanelProvider>().single()
    // collectNotificationData yields a function of the file editor. It is applied to the single
    // editor that opening the file returns, and a null from either step fails the test through !!.
    val panel = provider.collectNotificationData(project, file)!!.apply(FileEditorManager.getInstance(project).openFile(file, true).single())!!
    val toolbar = (panel.getComponent(0) as JComponent).getClientProperty(ActionToolbar.TOOLBAR_PROPERTY) as ActionToolbar
    // getChildren(null) reads the group without an event; mapNotNull drops children whose template
    // text is null.
    assertEquals(listOf("Add Request", "Show HTTP Requests History", "Copy as cURL", "Convert From", "Run All Requests in File"),
                 toolbar.actionGroup.getChildren(null).mapNotNull { it.templatePresentation.text })

    // A second launch with an action id and a file name runs HttpClient.Add on api.http. The
    // expected text ends with a ### separator and a new request holding only "GET ".
    Launcher.run(arrayOf(folder.toString(), "HttpClient.Add", "api.http")) {}
    assertEquals("GET http://localhost/items\n###\nGET ", FileDocumentManager.getInstance().getDocument(file)!!.text)
  }

  // The toolbar reads the editor's project, editor and PSI file through its panel, so every button shows and
  // Add Request, clicked twice, adds two requests to the editor's file.
  @Test
  fun `the toolbar shows every button and its Add Request acts on the editor`(@TempDir folder: Path) {
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), "GET http://localhost/items\n"))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val provider = ExtensionPointName<EditorNotificationProvider>("com.intellij.editorNotificationProvider").extensionList
      .filterIsInstance<HttpClientNotificationPanelProvider>().single()
    val panel = provider.collectNotificationData(project, file)!!.apply(FileEditorManager.getInstance(project).openFile(file, true).single())!!
    // Each direct child of the bar is searched for its first AbstractButton, giving one button per
    // child in the bar's order; the last one is the environment chooser.
    val buttons = (panel.getComponent(0) as JComponent).components.map { UIUtil.findComponentOfType(it, AbstractButton::class.java)!! }
    assertEquals(listOf("Add Request", "Show HTTP Requests History", "Copy as cURL", "Convert From", "Run All Requests in File", "No Environment"),
                 buttons.map { it.text })
    // Two clicks give two requests, each after its own ###, so every click appends at the file's
    // end.
    repeat(2) { buttons[0].doClick() }
    assertEquals("GET http://localhost/items\n###\nGET \n###\nGET ", FileDocumentManager.getInstance().getDocument(file)!!.text)
  }

  // The environment chooser is the action's own combo button; it lists No Environment, the file's environments
  // and the other entries, the chosen one shows on the button and Run All sends the requests with it.
  @Test
  fun `the environment chosen in the toolbar is shown and used by Run All`(@TempDir folder: Path) {
    // Port 0 takes a free port on the loopback address. The handler answers every path with 200
    // and the two bytes "ok", matching the declared length of 2.
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/") { exchange -> exchange.sendResponseHeaders(200, 2); exchange.responseBody.use { it.write("ok".toByteArray()) } }
    server.start()
    try {
      // dev points host at the local server and prod at a .invalid host, so only a run with dev
      // can reach a server.
      Files.writeString(folder.resolve("http-client.env.json"), """{"dev": {"host": "localhost:${server.address.port}"}, "prod": {"host": "prod.invalid"}}""")
      val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), "GET http://{{host}}/items\n"))!!
      val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
      val provider = ExtensionPointName<EditorNotificationProvider>("com.intellij.editorNotificationProvider").extensionList
        .filterIsInstance<HttpClientNotificationPanelProvider>().single()
      val panel = provider.collectNotificationData(project, file)!!.apply(FileEditorManager.getInstance(project).openFile(file, true).single())!!
      val toolbar = (panel.getComponent(0) as JComponent).getClientProperty(ActionToolbar.TOOLBAR_PROPERTY) as ActionToolbar
      val chooser = UIUtil.findComponentOfType(toolbar.component, ComboBoxAction.ComboBoxButton::class.java)!!
      assertEquals("No Environment", chooser.text)
      chooser.doClick()
      val end = System.currentTimeMillis() + 10_000
      // The popup opens asynchronously. The loop waits up to 10 s, and each pass queues a short
      // sleep on the event thread, so pending UI events are handled between checks.
      while (JBPopupFactory.getInstance().getChildPopups(chooser).isEmpty() && System.currentTimeMillis() < end) SwingUtilities.invokeAndWait { Thread.sleep(20) }
      val popup = JBPopupFactory.getInstance().getChildPopups(chooser).single() as ListPopupImpl
      val entries = UIUtil.findComponentOfType(popup.content, JList::class.java)!!.model.let { m -> (0 until m.size).map { (m.getElementAt(it) as AnAction).templateText } }
      assertEquals(listOf("No Environment", "dev", "prod", "Select Before Run", "Add Environment File"), entries)
      // Index 1 is dev in the list just checked. Choosing it stores dev for this file, which the
      // next assertion reads back from the selected environments service.
      SwingUtilities.invokeAndWait { popup.choose(1) }
      assertEquals("dev", HttpClientSelectedEnvironments.getInstance(project).get(file))
      // The button text is checked only after forcing the toolbar to update its actions.
      SwingUtilities.invokeAndWait { toolbar.updateActionsImmediately() }
      assertEquals("dev", chooser.text)

      SwingUtilities.invokeAndWait { UIUtil.uiTraverser(toolbar.component).filterIsInstance<AbstractButton>().single { it.text == "Run All Requests in File" }.doClick() }
      val descriptor = RunContentManager.getInstance(project).allDescriptors.single()
      descriptor.processHandler!!.waitFor(20_000)
      val text = (descriptor.executionConsole as ConsoleViewImpl).editor.document.text
      // Splitting on the response line and subtracting one counts its occurrences, so exactly one
      // 200 response is expected.
      assertEquals(1, text.split("Response code: 200 (OK)").size - 1, text)
    }
    finally {
      // The server is stopped in finally, so it stops even when an assertion fails.
      server.stop(0)
    }
  }

  // A toolbar narrower than its actions keeps them on one row; with Select Before Run chosen, Run All (clicked)
  // shows the environments under its button and the one chosen runs the request.
  @Test
  fun `a narrow toolbar keeps one row and Run All asks the environment under its button`(@TempDir folder: Path) {
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/") { exchange -> exchange.sendResponseHeaders(200, 2); exchange.responseBody.use { it.write("ok".toByteArray()) } }
    server.start()
    try {
      Files.writeString(folder.resolve("http-client.env.json"), """{"dev": {"host": "localhost:${server.address.port}"}}""")
      val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), "GET http://{{host}}/items\n"))!!
      val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
      val provider = ExtensionPointName<EditorNotificationProvider>("com.intellij.editorNotificationProvider").extensionList
        .filterIsInstance<HttpClientNotificationPanelProvider>().single()
      val panel = provider.collectNotificationData(project, file)!!.apply(FileEditorManager.getInstance(project).openFile(file, true).single())!!
      val bar = panel.getComponent(0) as JComponent
      // The bar gets 10 pixels less than its preferred width at the same height. After layout,
      // every child must lie vertically inside the bar, so nothing has moved to a second row.
      bar.setSize(bar.preferredSize.width - 10, bar.preferredSize.height)
      bar.doLayout()
      assertTrue(bar.components.all { it.y >= 0 && it.y + it.height <= bar.height })

      // With SELECT_BEFORE_RUN stored for the file, Run All asks for the environment when clicked.
      HttpClientSelectedEnvironments.getInstance(project)[file] = HttpClientSelectedEnvironments.SELECT_BEFORE_RUN
      val runAll = bar.components.filterIsInstance<AbstractButton>().single { it.text == "Run All Requests in File" }
      SwingUtilities.invokeAndWait { runAll.doClick() }
      // The environment popup must be a child of the Run All button itself; single fails if it is
      // missing or doubled.
      val popup = JBPopupFactory.getInstance().getChildPopups(runAll).single() as ListPopupImpl
      val entries = UIUtil.findComponentOfType(popup.content, JList::class.java)!!.model
      // The entry is picked by its text, not by its position in the list.
      SwingUtilities.invokeAndWait { popup.choose((0 until entries.size).single { (entries.getElementAt(it) as AnAction).templateText == "Run with dev environment" }) }
      val descriptor = RunContentManager.getInstance(project).allDescriptors.single()
      descriptor.processHandler!!.waitFor(20_000)
      assertTrue("Response code: 200 (OK)" in (descriptor.executionConsole as ConsoleViewImpl).editor.document.text)
    }
    finally {
      server.stop(0)
    }
  }
}
