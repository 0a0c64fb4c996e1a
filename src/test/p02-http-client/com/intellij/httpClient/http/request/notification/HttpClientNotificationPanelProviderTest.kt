package com.intellij.httpClient.http.request.notification

import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.ui.EditorNotificationProvider
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.AbstractButton
import javax.swing.JComponent

class HttpClientNotificationPanelProviderTest {
  // Job 18: the registered provider puts the toolbar above a .http file, with Add Request, the
  // history, the converters and Run All; Add Request adds a GET request at the end of the file.
  @Test
  fun `the toolbar above a http file holds its actions and Add Request adds a request`(@TempDir folder: Path) {
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), "GET http://localhost/items\n"))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val provider = ExtensionPointName<EditorNotificationProvider>("com.intellij.editorNotificationProvider").extensionList
      .filterIsInstance<HttpClientNotificationPanelProvider>().single()
    val panel = provider.collectNotificationData(project, file)!!.apply(FileEditorManager.getInstance(project).openFile(file, true).single())!!
    val toolbar = (panel.getComponent(0) as JComponent).getClientProperty(ActionToolbar.TOOLBAR_PROPERTY) as ActionToolbar
    assertEquals(listOf("Add Request", "Show HTTP Requests History", "Copy as cURL", "Convert From", "Run All Requests in File"),
                 toolbar.actionGroup.getChildren(null).mapNotNull { it.templatePresentation.text })

    Launcher.run(arrayOf(folder.toString(), "HttpClient.Add", "api.http")) {}
    assertEquals("GET http://localhost/items\n###\nGET ", FileDocumentManager.getInstance().getDocument(file)!!.text)
  }

  // Issue 77: the toolbar reads the editor's project, editor and PSI file through its panel, so every button shows and
  // Add Request, clicked twice, adds two requests to the editor's file.
  @Test
  fun `the toolbar shows every button and its Add Request acts on the editor`(@TempDir folder: Path) {
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), "GET http://localhost/items\n"))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val provider = ExtensionPointName<EditorNotificationProvider>("com.intellij.editorNotificationProvider").extensionList
      .filterIsInstance<HttpClientNotificationPanelProvider>().single()
    val panel = provider.collectNotificationData(project, file)!!.apply(FileEditorManager.getInstance(project).openFile(file, true).single())!!
    val buttons = (panel.getComponent(0) as JComponent).components.map { it as AbstractButton }
    assertEquals(listOf("Add Request", "Show HTTP Requests History", "Copy as cURL", "Convert From", "Run All Requests in File", "No Environment"),
                 buttons.map { it.text })
    repeat(2) { buttons[0].doClick() }
    assertEquals("GET http://localhost/items\n###\nGET \n###\nGET ", FileDocumentManager.getInstance().getDocument(file)!!.text)
  }
}
