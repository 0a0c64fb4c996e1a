package com.intellij.docker.action.containers

import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.view.details.container.ContainerBrowserTab
import com.intellij.docker.view.details.container.DockerContainerBrowser
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import dockerengine.DockerEngineStandIn
import host.Launcher
import host.Registry
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.file.Path
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

class ShowFilesActionTest {
  @TempDir
  lateinit var folder: Path

  private val engine = DockerEngineStandIn()
  private lateinit var project: Project
  private lateinit var server: RemoteServer<DockerCloudConfiguration>

  private val configurator = object : DockerConnectionConfigurator {
    override val id = "engine stand-in"
    override val label = "Engine stand-in"
    override suspend fun configureConnection(config: DockerCloudConfiguration): DockerAgentConfig =
      DockerAgentConfig.Impl(config.apiUrl, null, { engine })
    override suspend fun createEditor(): DockerConnectionConfigurator.ContributedEditor? = null
    override fun isEditorModified(editor: SettingsEditor<DockerCloudConfiguration>, baseline: DockerCloudConfiguration) = false
  }

  @BeforeEach
  fun open() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    project = report.project!!
    Registry.registerExtension(DockerConnectionConfigurator.EP_NAME.name, configurator)

    val client = DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)
    client.pullImageCmd("nginx").withTag("latest").start().awaitCompletion()
    val id = client.createContainerCmd("nginx:latest").withName("web").exec().id
    client.startContainerCmd(id).exec()
    val tar = ByteArrayOutputStream()
    TarArchiveOutputStream(tar).use { out ->
      for ((name, text) in listOf("etc/hosts" to "localhost", "app/run.sh" to "run", "app/conf/site.yml" to "site: 1")) {
        out.putArchiveEntry(TarArchiveEntry(name).apply { size = text.length.toLong() })
        out.write(text.toByteArray())
        out.closeArchiveEntry()
      }
    }
    client.copyArchiveToContainerCmd(id).withTarInputStream(ByteArrayInputStream(tar.toByteArray())).withRemotePath("/").exec()

    val manager = RemoteServersManager.getInstance()
    server = manager.createServer(DockerCloudType.getInstance(), "Engine")
    server.configuration.apply { apiUrl = "unix:///var/run/docker.sock"; customConfiguratorId = "engine stand-in" }
    manager.addServer(server)
  }

  @AfterEach
  fun close() {
    RemoteServersManager.getInstance().removeServer(server)
    Registry.unregisterExtension(DockerConnectionConfigurator.EP_NAME.name, configurator)
  }

  private fun runningWeb(): DockerApplicationRuntime {
    val connection = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server).get(30, TimeUnit.SECONDS)
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
      connection.runtimesManager.containers.values.firstOrNull { it.containerName == "/web" && it.isRunning() }?.let { return it }
      Thread.sleep(100)
    }
    throw AssertionError("no running container /web")
  }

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

    SwingUtilities.invokeAndWait {
      action.actionPerformed(event)
      action.actionPerformed(event)
    }
    val tab = runtime.tabManager.getTabs().filterIsInstance<ContainerBrowserTab>().single()
    val browser = tab.content.component.components.filterIsInstance<DockerContainerBrowser>().single()

    val root = browser.model.root as DefaultMutableTreeNode
    assertEquals(listOf("app", "etc"), children(browser, root))
    val app = root.getChildAt(0) as DefaultMutableTreeNode
    SwingUtilities.invokeAndWait { browser.tree.expandPath(TreePath(app.path)) }
    assertEquals(listOf("conf", "run.sh"), children(browser, app))
  }

  @Test
  fun `a folder the container does not have cannot be listed`() {
    val browser = DockerContainerBrowser(project, runningWeb())
    val error = assertThrows<ExecutionException> { browser.listFolder("/missing").get(10, TimeUnit.SECONDS) }
    assertTrue(error.cause?.message.orEmpty().contains("/missing"), error.cause?.message)
  }
}
