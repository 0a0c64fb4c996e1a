/*
 * Checks the container file browser that ShowContainerFiles opens. Before each test a running
 * nginx container named web receives an in-memory tar of three small files unpacked at its root.
 * runningWeb then waits for the connection to show that container running. The first test performs
 * the action, finds the single browser tab and walks its tree model, using children to wait for
 * nodes that load asynchronously. The second calls listFolder on a path that does not exist and
 * expects the future to fail.
 */
package com.intellij.docker.action.containers

import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.EngineConnectionTestBase
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.view.details.container.ContainerBrowserTab
import com.intellij.docker.view.details.container.DockerContainerBrowser
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

class ShowFilesActionTest : EngineConnectionTestBase() {
  @BeforeEach
  fun startWeb() {
    val client = DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)
    client.pullImageCmd("nginx").withTag("latest").start().awaitCompletion()
    val id = client.createContainerCmd("nginx:latest").withName("web").exec().id
    client.startContainerCmd(id).exec()
    // Relative entry names unpacked under "/" become /etc/hosts, /app/run.sh and
    // /app/conf/site.yml.
    val tar = ByteArrayOutputStream()
    TarArchiveOutputStream(tar).use { out ->
      for ((name, text) in listOf("etc/hosts" to "localhost", "app/run.sh" to "run", "app/conf/site.yml" to "site: 1")) {
        // The size must be set before putArchiveEntry because the header records it and the
        // written bytes must match; text.length equals the byte count here because these strings
        // are ASCII.
        out.putArchiveEntry(TarArchiveEntry(name).apply { size = text.length.toLong() })
        out.write(text.toByteArray())
        out.closeArchiveEntry()
      }
    }
    client.copyArchiveToContainerCmd(id).withTarInputStream(ByteArrayInputStream(tar.toByteArray())).withRemotePath("/").exec()
  }

  /**
   * Polls every 100 ms for a node named /web that is running, and throws AssertionError after 10 s
   * so the test fails.
   */
  private fun runningWeb(): DockerApplicationRuntime {
    val connection = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server).get(30, TimeUnit.SECONDS)
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
      connection.runtimesManager.containers.values.firstOrNull { it.containerName == "/web" && it.isRunning() }?.let { return it }
      Thread.sleep(100)
    }
    throw AssertionError("no running container /web")
  }

  /**
   * Waits up to 10 s until the node has at least one child, then reads each child's toString
   * through the browser's model on the event dispatch thread.
   */
  private fun children(browser: DockerContainerBrowser, node: DefaultMutableTreeNode): List<String> {
    val deadline = System.currentTimeMillis() + 10_000
    while (node.childCount == 0 && System.currentTimeMillis() < deadline) Thread.sleep(50)
    var names = emptyList<String>()
    SwingUtilities.invokeAndWait { names = (0 until node.childCount).map { browser.model.getChild(node, it).toString() } }
    return names
  }

  @Test
  fun `show files is enabled for a running container, its browser tab lists the folders, a folder's files on expanding it`() {
    val runtime = runningWeb()
    val action = ActionManager.getInstance().getAction("Docker.RemoteServers.ShowContainerFiles")
    val event = AnActionEvent.createFromDataContext("ServicesViewToolbar", null, DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> project
        PlatformCoreDataKeys.SELECTED_ITEMS.name -> arrayOf(runtime)
        else -> null
      }
    })
    action.update(event)
    assertTrue(event.presentation.isEnabledAndVisible)

    // Performed twice in one event-thread task; single below then requires that the second run
    // adds no second browser tab.
    SwingUtilities.invokeAndWait {
      action.actionPerformed(event)
      action.actionPerformed(event)
    }
    val tab = runtime.tabManager.getTabs().filterIsInstance<ContainerBrowserTab>().single()
    // The browser is looked up among the direct children of the tab content's component.
    val browser = tab.content.component.components.filterIsInstance<DockerContainerBrowser>().single()

    val root = browser.model.root as DefaultMutableTreeNode
    assertEquals(listOf("app", "etc"), children(browser, root))
    // Index 0 is app because the assertion above fixed the order.
    val app = root.getChildAt(0) as DefaultMutableTreeNode
    // Expanding the path makes the browser load app's children, which children then waits for.
    SwingUtilities.invokeAndWait { browser.tree.expandPath(TreePath(app.path)) }
    assertEquals(listOf("conf", "run.sh"), children(browser, app))
  }

  @Test
  fun `a folder the container does not have cannot be listed`() {
    val browser = DockerContainerBrowser(project, runningWeb())
    // get waits up to 10 s, and the failure arrives wrapped in ExecutionException; its cause's
    // message must name the path and is also the failure text.
    val error = assertThrows<ExecutionException> { browser.listFolder("/missing").get(10, TimeUnit.SECONDS) }
    assertTrue(error.cause?.message.orEmpty().contains("/missing"), error.cause?.message)
  }
}
