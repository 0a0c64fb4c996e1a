/*
 * Tests the registered HTTPClient.OpenCollection action, which shows the example request
 * collections in a list popup. Each test starts the host through Launcher on a fresh temporary
 * project folder, takes the project from the report, and only then opens the popup. showPopup
 * performs the action with a hand-built data context and returns the single popup it opened, and
 * texts reads the items as they are displayed. The order of items depends on application-wide
 * What's New state. The first test clears a stored property to make What's New pending, and the
 * second dismisses it through its service. The last test chooses an item and then polls until the
 * editor has opened the file.
 */
package com.intellij.httpClient.actions

import com.intellij.httpClient.http.request.HttpRequestCollectionProvider
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.httpClient.http.request.notification.HttpClientNotificationWhatsNewService
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.ui.popup.list.ListPopupImpl
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.JPanel
import javax.swing.SwingUtilities

class HttpRequestOpenCollectionActionTest {
  /**
   * JUnit supplies a new directory for each test, and it is passed to the host as the project
   * folder.
   */
  @TempDir
  lateinit var folder: Path

  /**
   * The data context answers only the project and the context component, and every other key gets
   * null. The action runs on the Swing event thread through invokeAndWait, so its popup exists
   * when that call returns. The popup is looked up as the single child popup of the owner panel,
   * so the test fails if the action opens none or more than one.
   */
  private fun showPopup(project: Project): ListPopupImpl {
    val owner = JPanel()
    val event = AnActionEvent.createFromDataContext("EditorToolbar", null, DataContext { key ->
      when (key) {
        CommonDataKeys.PROJECT.name -> project
        PlatformCoreDataKeys.CONTEXT_COMPONENT.name -> owner
        else -> null
      }
    })
    SwingUtilities.invokeAndWait { ActionManager.getInstance().getAction("HTTPClient.OpenCollection").actionPerformed(event) }
    return JBPopupFactory.getInstance().getChildPopups(owner).single() as ListPopupImpl
  }

  @Suppress("UNCHECKED_CAST")
  private fun texts(popup: ListPopupImpl): List<String> {
    // The cast assumes the step's values are strings, and each item's displayed text comes from
    // the step's getTextFor.
    val step = popup.listStep as ListPopupStep<String>
    return step.values.map(step::getTextFor)
  }

  // The registered examples action lists the example collections: the pending What's New first and starred, main
  // examples, other examples, Help last.
  @Test
  fun `the examples action lists the collections`() {
    // With the stored last-seen What's New version removed, the list is expected to open with the
    // starred "*What's New".
    PropertiesComponent.getInstance().unsetValue("http.client.last.whats.new.version")
    // The empty block gives the host no further work. An exit code of 0 means it started, and
    // otherwise the report's lines are shown in the failure message.
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(0, report.exitCode, report.lines.joinToString("\n"))
    val project = report.project!!
    assertEquals(listOf("*What's New", "GET Requests", "POST Requests", "Requests with Authorization", "GraphQL Requests",
                        "WebSocket Requests", "Help"), texts(showPopup(project)))
  }

  // Once its notice is dismissed, What's New loses its star and moves after the other examples.
  @Test
  fun `a dismissed what's new goes last before help`() {
    // This test does not clear the stored version, and it dismisses What's New right after start.
    // The list is then expected to show it unstarred, after the other examples and before Help.
    val report = Launcher.run(arrayOf(folder.toString())) {}
    HttpClientNotificationWhatsNewService.getInstance().whatsNewIsNotNeededAnymore()
    assertEquals(listOf("GET Requests", "POST Requests", "Requests with Authorization", "GraphQL Requests", "WebSocket Requests",
                        "What's New", "Help"), texts(showPopup(report.project!!)))
  }

  // Choosing an example opens its file (found on a pooled thread, opened on the UI thread) with the "test" environment.
  @Test
  fun `choosing an example opens it with the test environment`() {
    // The host is started first because the collection folder and the project come from that run.
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // no editor provider is registered for .http files here: the example gets the text editor
    HttpRequestCollectionProvider.getCollectionFolder()!!.findChild("get-requests.http")!!
      .putUserData(FileEditorProvider.KEY, TextEditorProvider.getInstance())
    val popup = showPopup(project)
    // The popup must be driven on the event thread. The index is found by text, so the choice does
    // not depend on the item's position.
    SwingUtilities.invokeAndWait { popup.choose(texts(popup).indexOf("GET Requests")) }
    val editors = FileEditorManager.getInstance(project)
    // The file is opened asynchronously, so the loop polls for up to 10 seconds. The empty
    // invokeAndWait lets queued event-thread work run between checks.
    val deadline = System.currentTimeMillis() + 10_000
    while (editors.openFiles.isEmpty() && System.currentTimeMillis() < deadline) {
      Thread.sleep(50)
      SwingUtilities.invokeAndWait {}
    }
    // single() fails unless exactly one file ended up open, even if the deadline passed with none.
    val file = editors.openFiles.single()
    assertEquals("get-requests.http", file.name)
    // The chosen example must carry the "test" environment in the project's selected environments.
    assertEquals("test", HttpClientSelectedEnvironments.getInstance(project)[file])
  }
}
