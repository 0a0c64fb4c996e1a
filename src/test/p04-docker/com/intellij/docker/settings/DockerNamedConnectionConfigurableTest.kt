/*
 * Opens the host through the launcher and builds the Docker connection page for a server made by
 * the remote servers manager but never added to it. The page fills its list of connection kinds on
 * the event thread after its component is made, so showAndFindButton polls until a kind's radio
 * button appears. The tests edit the page only inside invokeAndWait, locate each kind's editor as
 * the component right after its radio button, and dispose the page when they finish. They cover
 * applying and re-reading a TCP connection, a kind whose editor fails, a live connection check
 * against a closed port, and the name row.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.action.AddDockerConnectionAction
import com.intellij.docker.connection.DockerTcpConnectionConfigurator
import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.CloudBundle
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.net.ServerSocket
import java.nio.file.Path
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JRadioButton
import javax.swing.JTextField
import javax.swing.SwingUtilities

class DockerNamedConnectionConfigurableTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `a TCP connection chosen in the add-connection page is saved and read back`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    assertTrue(ActionManager.getInstance().getAction("Docker.AddDockerConnection") is AddDockerConnectionAction)

    // the server and page as the registered action makes them before its dialog
    @Suppress("UNCHECKED_CAST")
    val server = RemoteServersManager.getInstance().createServer(DockerCloudType.getInstance(), "Docker") as RemoteServer<DockerCloudConfiguration>
    // The TCP kind's label is read from its configurator, so finding the button does not depend on
    // the label text.
    val tcpLabel = DockerConnectionConfigurator.EP_NAME.extensionList.first { it is DockerTcpConnectionConfigurator }.label

    // The page is built directly on the unsaved server; apply writes into that server object,
    // which the assertions below read.
    val page = DockerNamedConnectionConfigurable(server)
    val tcpButton = showAndFindButton(page, tcpLabel)
    onEdt {
      page.displayName = "remote"
      tcpButton.isSelected = true
      apiUrlField(tcpButton).text = "tcp://localhost:2375"
      page.apply()
      Disposer.dispose(page)
    }
    assertEquals("remote", server.name)
    assertEquals("tcp://localhost:2375", server.configuration.apiUrl)
    // The kind is stored as the configurator's simple class name.
    assertEquals("DockerTcpConnectionConfigurator", server.configuration.customConfiguratorId)

    // A second page on the same server has to read the saved kind and URL back on reset and then
    // report no change.
    val again = DockerNamedConnectionConfigurable(server)
    val button = showAndFindButton(again, tcpLabel)
    onEdt {
      again.reset()
      assertTrue(button.isSelected)
      assertEquals("tcp://localhost:2375", apiUrlField(button).text)
      assertFalse(again.isModified)
      Disposer.dispose(again)
    }
  }

  @Test
  fun `every registered kind is offered, one whose editor fails with the failure`() {
    Launcher.run(arrayOf(folder.toString())) {}
    @Suppress("UNCHECKED_CAST")
    val server = RemoteServersManager.getInstance().createServer(DockerCloudType.getInstance(), "Docker") as RemoteServer<DockerCloudConfiguration>
    // Labels are in extension order, and the radio buttons must list them in that same order.
    val labels = DockerConnectionConfigurator.EP_NAME.extensionList.map { it.label }
    val page = DockerNamedConnectionConfigurable(server)
    // the WSL kind has no distribution to list on this machine
    val wslButton = showAndFindButton(page, labels.last())
    onEdt {
      assertEquals(labels, descendants(wslButton.parent).filterIsInstance<JRadioButton>().map { it.text }.toList())
      val editor = wslButton.parent.getComponent(wslButton.parent.components.indexOf(wslButton) + 1) as Container
      // descendants leaves out the container it starts from, so the editor is added to catch a
      // label that is the editor itself.
      assertEquals(listOf("Can't find WSL distributions"), descendants(editor).plus(editor).filterIsInstance<JLabel>().map { it.text }.toList())
      wslButton.isSelected = true
      // With that kind selected, apply throws a ConfigurationException whose message is the
      // editor's failure text.
      assertEquals("Can't find WSL distributions", assertThrows<ConfigurationException> { page.apply() }.message)
      Disposer.dispose(page)
    }
  }

  @Test
  fun `choosing a kind and typing its engine URL tests the connection and shows the status`() {
    Launcher.run(arrayOf(folder.toString())) {}
    @Suppress("UNCHECKED_CAST")
    val server = RemoteServersManager.getInstance().createServer(DockerCloudType.getInstance(), "Docker") as RemoteServer<DockerCloudConfiguration>
    val kinds = DockerConnectionConfigurator.EP_NAME.extensionList
    val page = DockerNamedConnectionConfigurable(server)
    // the kinds' buttons and editors are added after the page is made; the test runs once all are there
    val root = generateSequence<java.awt.Component>(showAndFindButton(page, kinds.last().label)) { it.parent }.last() as Container
    // The root is the topmost parent of the last kind's button, and every later lookup searches
    // from there.
    val tcpButton = descendants(root).filterIsInstance<JRadioButton>().first { it.text == kinds.first { it is DockerTcpConnectionConfigurator }.label }
    // Binding port 0 gets a free port, and the socket is closed again, so nothing listens there
    // and the connection check has to fail.
    val port = ServerSocket(0).use { it.localPort }
    onEdt {
      // doClick fires the button's listeners as a user click would, which setting isSelected alone
      // may not do.
      tcpButton.doClick()
      apiUrlField(tcpButton).text = "tcp://localhost:$port"
    }
    // The status message with an empty argument gives its fixed start, which is matched with
    // startsWith against each label's text.
    val cannotConnect = CloudBundle.message("cloud.status.cannot.connect", "")
    var shown = false
    // Polls every 100 ms for up to 10 seconds; shown is written only on the event thread and read
    // here after invokeAndWait returns.
    val deadline = System.currentTimeMillis() + 10_000
    while (!shown && System.currentTimeMillis() < deadline) {
      Thread.sleep(100)
      onEdt { shown = descendants(root).filterIsInstance<JLabel>().any { it.text.orEmpty().startsWith(cannotConnect) } }
    }
    // The page is disposed before the assertion, so a failing check does not leave it open.
    onEdt { Disposer.dispose(page) }
    assertTrue(shown)
  }

  /** The text field beside the page's only "Name" label. */
  private fun nameField(component: JComponent): JTextField {
    // single fails unless exactly one label starts with "Name"; the field is the component right
    // after that label in the same parent.
    val labels = descendants(component).filterIsInstance<JLabel>().filter { it.text.orEmpty().startsWith("Name") }.toList()
    return labels.single().let { it.parent.getComponent(it.parent.components.indexOf(it) + 1) as JTextField }
  }

  @Test
  fun `the page has one name row, whose field renames the connection`() {
    Launcher.run(arrayOf(folder.toString())) {}
    @Suppress("UNCHECKED_CAST")
    val server = RemoteServersManager.getInstance().createServer(DockerCloudType.getInstance(), "Docker") as RemoteServer<DockerCloudConfiguration>
    val page = DockerNamedConnectionConfigurable(server)
    onEdt {
      val field = nameField(page.createComponent()!!)
      field.text = "remote"
      // Typing into the field renames the page at once, without apply.
      assertEquals("remote", page.displayName)
      Disposer.dispose(page)
    }
  }

  @Test
  fun `reset after a rename puts the saved name back in the page and its field`() {
    Launcher.run(arrayOf(folder.toString())) {}
    @Suppress("UNCHECKED_CAST")
    val server = RemoteServersManager.getInstance().createServer(DockerCloudType.getInstance(), "Docker") as RemoteServer<DockerCloudConfiguration>
    val page = DockerNamedConnectionConfigurable(server)
    onEdt {
      val field = nameField(page.createComponent()!!)
      field.text = "remote"
      // reset puts the server's saved name, Docker, back into both the page and the field, and
      // clears isModified.
      page.reset()
      assertEquals(listOf("Docker", "Docker"), listOf(page.displayName, field.text))
      assertFalse(page.isModified)
      Disposer.dispose(page)
    }
  }

  /**
   * Creates the component on the event thread, then polls every 50 ms for up to 10 seconds for a
   * button whose text equals the label, reading the tree only on the event thread; error fails the
   * test if none appears.
   */
  private fun showAndFindButton(page: DockerNamedConnectionConfigurable, label: String): JRadioButton {
    var component: JComponent? = null
    onEdt { component = page.createComponent() }
    // the editors of the connection kinds are made one after another on the event thread
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
      var found: JRadioButton? = null
      onEdt { found = descendants(component!!).filterIsInstance<JRadioButton>().firstOrNull { it.text == label } }
      found?.let { return it }
      Thread.sleep(50)
    }
    error("no radio button $label")
  }

  // the editor's component follows its radio button; its first text field is the engine URL
  private fun apiUrlField(button: JRadioButton): JTextField {
    // The editor has to be the very next sibling of the button; if the button is the last child,
    // getComponent throws.
    val parent = button.parent
    val editor = parent.getComponent(parent.components.indexOf(button) + 1) as Container
    return descendants(editor).filterIsInstance<JTextField>().first()
  }

  /**
   * A lazy depth-first walk over every descendant, parents before children, that leaves out the
   * container it starts from.
   */
  private fun descendants(container: Container): Sequence<java.awt.Component> =
    container.components.asSequence().flatMap { sequenceOf(it) + ((it as? Container)?.let(::descendants) ?: emptySequence()) }

  /**
   * invokeAndWait blocks the test thread until the block has run on the event thread, and it
   * throws on the caller's side if the block fails.
   */
  private fun onEdt(block: () -> Unit) = SwingUtilities.invokeAndWait(block)
}
