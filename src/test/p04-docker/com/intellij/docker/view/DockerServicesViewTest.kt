package com.intellij.docker.view

import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.docker.utils.ExternalToolException
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import dockerengine.DockerEngineStandIn
import host.Launcher
import host.Registry
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

class DockerServicesViewTest {
  @TempDir
  lateinit var folder: Path

  private val engine = DockerEngineStandIn()
  private lateinit var project: Project
  private lateinit var server: RemoteServer<DockerCloudConfiguration>
  private var engineDown = false

  // the connection reaches the engine stand-in through the agent config's own transport setting
  private val configurator = object : DockerConnectionConfigurator {
    override val id = "engine stand-in"
    override val label = "Engine stand-in"
    override suspend fun configureConnection(config: DockerCloudConfiguration): DockerAgentConfig {
      if (engineDown) throw ExternalToolException("engine is down")
      return DockerAgentConfig.Impl(config.apiUrl, null, { engine })
    }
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
    client.createContainerCmd("nginx:latest").withName("web").exec()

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

  /** The node texts under the server's node in the registered Services view contributor: group to its children. */
  private fun serverTree(): Map<String, List<String>> {
    val contributor = ServiceViewContributor.CONTRIBUTOR_EP_NAME.extensionList.filterIsInstance<DockerMainServiceViewContributor>().single()
    val serverNode = contributor.getServices(project).single { contributor.getServiceDescriptor(project, it).presentation.presentableText == "Engine" }
    fun DockerRuntimeServiceViewContributor.text() = getServiceDescriptor(project, this).presentation.presentableText!!
    return serverNode.getServices(project).associate { group -> group.text() to group.getServices(project).map { it.text() } }
  }

  private fun connect() = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server).get(30, TimeUnit.SECONDS)

  @Test
  fun `a connected server lists the engine's containers and images as nodes`() {
    connect()
    var tree = serverTree()
    val deadline = System.currentTimeMillis() + 10_000
    while (tree.values.flatten().isEmpty() && System.currentTimeMillis() < deadline) {
      Thread.sleep(100)
      tree = serverTree()
    }
    assertTrue(tree.values.any { it == listOf("/web") }, tree.toString())
    assertTrue(tree.values.any { it == listOf("nginx:latest") }, tree.toString())
  }

  @Test
  fun `a failed connection shows no nodes`() {
    engineDown = true
    val failed = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server)
    val error = assertThrows<ExecutionException> { failed.get(30, TimeUnit.SECONDS) }
    assertEquals("engine is down", error.cause?.message)
    assertEquals(emptyMap<String, List<String>>(), serverTree())
  }
}
