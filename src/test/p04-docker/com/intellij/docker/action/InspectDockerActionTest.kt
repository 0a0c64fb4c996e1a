/*
 * Creates an nginx container named web in the engine through the docker-java client, waits until
 * the connection's runtimes manager lists it, and performs the inspect action on it. Once the
 * Inspection tab holding an EditorTextField appears, the test types a key into the editor's
 * content area on the event thread. It then checks that neither the document nor the area's text
 * changed, so both still match.
 */
package com.intellij.docker.action

import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.EngineConnectionTestBase
import com.intellij.docker.view.details.EditorTextFieldTab
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.ui.EditorTextField
import com.intellij.util.ui.UIUtil
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.awt.event.ActionEvent
import java.util.concurrent.TimeUnit
import javax.swing.JComponent
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import javax.swing.text.JTextComponent

class InspectDockerActionTest : EngineConnectionTestBase() {
  @Test
  fun `the Inspection tab of a container takes no typed text, its area and read-only document staying alike`() {
    // The client is given the engine as its transport, so its pull and create calls reach the same
    // engine the connection uses.
    val client = DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)
    client.pullImageCmd("nginx").withTag("latest").start().awaitCompletion()
    client.createContainerCmd("nginx:latest").withName("web").exec()
    // Waits at most 30 seconds for the Engine server's connection.
    val connection = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server).get(30, TimeUnit.SECONDS)
    val deadline = System.currentTimeMillis() + 20_000
    // Containers reach the runtimes manager only some time after connecting, so they are polled
    // for.
    while (connection.runtimesManager.containers.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
    // Docker reports container names with a leading slash, hence /web for the name web.
    val web = connection.runtimesManager.containers.values.single { it.containerName == "/web" }
    val event = AnActionEvent.createFromDataContext("ServicesViewToolbar", null, DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> project
        PlatformCoreDataKeys.SELECTED_ITEMS.name -> arrayOf(web)
        else -> null
      }
    })

    // no docker program here: the inspect JSON comes from the engine, shown in a tab on the event thread
    ActionManager.getInstance().getAction("Docker.RemoteServers.InspectContainerOrImage").actionPerformed(event)
    // Reuses the earlier deadline, so the container wait and the tab wait share one 20-second
    // budget.
    while (web.tabManager.getTabs().none { it is EditorTextFieldTab } && System.currentTimeMillis() < deadline) Thread.sleep(50)
    // invokeAndWait blocks until the checks have run on the event thread, and an assertion error
    // inside it is rethrown wrapped, failing the test.
    SwingUtilities.invokeAndWait {
      val field = UIUtil.findComponentOfType(web.tabManager.getTabs().filterIsInstance<EditorTextFieldTab>().single().content.component, EditorTextField::class.java)!!
      // The content component is cast to JTextComponent so that its key bindings and its text can
      // be used.
      val area = field.editor!!.contentComponent as JTextComponent
      val text = field.document.text
      // a key typed, as the area's key bindings hand it on
      area.actionMap[area.getInputMap(JComponent.WHEN_FOCUSED)[KeyStroke.getKeyStroke('x')]].actionPerformed(ActionEvent(area, ActionEvent.ACTION_PERFORMED, "x"))

      // Both the document and the component's own text must still equal the text from before the
      // key.
      assertEquals(text, field.document.text)
      assertEquals(text, area.text)
    }
  }
}
