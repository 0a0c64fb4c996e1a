package com.intellij.docker.settings

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.docker.connection.DockerTcpConnectionConfigurator
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.ui.MasterDetailsComponent
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.nio.file.Path
import javax.swing.JComponent
import javax.swing.JRadioButton
import javax.swing.JTextField
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.tree.TreePath

/** The registered Docker settings page: its tree of connections, added, renamed and deleted, and applied to the saved servers. */
class DockerConnectionsListConfigurableTest {
  @TempDir
  lateinit var folder: Path

  private fun descendants(container: Container): Sequence<java.awt.Component> =
    container.components.asSequence().flatMap { sequenceOf(it) + ((it as? Container)?.let(::descendants) ?: emptySequence()) }

  private fun onEdt(block: () -> Unit) = SwingUtilities.invokeAndWait(block)

  // the editors of the connection kinds are made one after another on the event thread
  private fun findButton(component: JComponent, label: String): JRadioButton {
    val deadline = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < deadline) {
      var found: JRadioButton? = null
      onEdt { found = descendants(component).filterIsInstance<JRadioButton>().firstOrNull { it.text == label } }
      found?.let { return it }
      Thread.sleep(50)
    }
    error("no radio button $label")
  }

  // the editor's component follows its radio button; its first text field is the engine URL
  private fun apiUrlField(button: JRadioButton): JTextField {
    val parent = button.parent
    val editor = parent.getComponent(parent.components.indexOf(button) + 1) as Container
    return descendants(editor).filterIsInstance<JTextField>().first()
  }

  @Test
  fun `connections added, renamed and deleted in the tree reach the saved servers on apply`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val manager = RemoteServersManager.getInstance()
    val type = DockerCloudType.getInstance()
    val local = manager.createServer(type, "Local")
    manager.addServer(local)
    val page = ExtensionPointName<Any>("com.intellij.applicationConfigurable").extensionList
      .filterIsInstance<DockerConnectionsListConfigurable>().single()
    val event = AnActionEvent.createFromDataContext("test", null, DataContext.EMPTY_CONTEXT)
    lateinit var component: JComponent
    lateinit var tree: JTree
    fun nodes() = (0 until tree.model.getChildCount(tree.model.root)).map { tree.model.getChild(tree.model.root, it) as MasterDetailsComponent.MyNode }
    fun names(servers: List<RemoteServer<DockerCloudConfiguration>>) = servers.map { it.name }.sorted()

    onEdt {
      component = page.createComponent()
      tree = descendants(component).filterIsInstance<JTree>().single()
      page.reset()
      assertEquals(listOf("Local"), nodes().map { it.displayName })
      assertFalse(page.isModified)

      // a new connection is selected, so its page is shown, and is saved on apply
      page.AddAction().actionPerformed(event)
      assertEquals(listOf("Local", "Docker"), nodes().map { it.displayName })
      assertEquals("Docker", (page.selectedObject as RemoteServer<*>).name)
      assertTrue(page.isModified)
    }
    // its page shows the connection kinds: TCP is chosen
    val tcp = findButton(component, DockerConnectionConfigurator.EP_NAME.extensionList.first { it is DockerTcpConnectionConfigurator }.label)
    onEdt {
      tcp.isSelected = true
      apiUrlField(tcp).text = "tcp://localhost:2375"
      page.apply()
      assertEquals(listOf("Docker", "Local"), names(manager.getServers(type)))
      assertEquals("tcp://localhost:2375", manager.getServers(type).single { it.name == "Docker" }.configuration.apiUrl)
      assertFalse(page.isModified)

      // renamed in its page
      (nodes()[1].configurable as DockerNamedConnectionConfigurable).displayName = "Remote"
      assertTrue(page.isModified)
      page.apply()
      assertEquals(listOf("Local", "Remote"), names(manager.getServers(type)))

      // deleted in the tree: removed from the saved servers on apply
      tree.selectionPath = TreePath(arrayOf(tree.model.root, nodes()[0]))
      page.MyDeleteAction().actionPerformed(event)
      assertEquals(listOf("Remote"), nodes().map { it.displayName })
      assertTrue(page.isModified)
      page.apply()
      assertEquals(listOf("Remote"), names(manager.getServers(type)))
      page.disposeUIResources()
      // the saved servers are the application's: leave none behind for other tests
      manager.getServers(type).forEach(manager::removeServer)
    }
  }
}
