package com.intellij.docker.remote.run.target

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.ExecutionException
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import dockerengine.DockerEngineStandIn
import host.Launcher
import host.Registry
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** A configured Docker run target prepares its environment from the image its configuration names, on the in-memory engine. */
class DockerRemoteRequestTest {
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

  private val lines = mutableListOf<String>()
  private val indicator = object : TargetProgressIndicator {
    override fun addText(text: String, outputType: Key<*>) {
      lines.add(text)
    }
    override fun isCanceled() = false
    override fun stop() {}
    override fun isStopped() = false
  }

  @BeforeEach
  fun open() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    project = report.project!!
    Registry.registerExtension(DockerConnectionConfigurator.EP_NAME.name, configurator)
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

  private fun target(apply: DockerTargetEnvironmentConfiguration.MyState.() -> Unit) =
    DockerTargetEnvironmentConfiguration().apply {
      dockerServer = server
      values.apply(apply)
    }

  private fun request(target: DockerTargetEnvironmentConfiguration?) =
    DockerRemoteRequest(RemoteDockerRuntime.create(server.configuration, project), target)

  @Test
  fun `a pull target pulls its missing image and binds the request's uploads in the environment`() {
    val target = target {
      buildNotPull = false
      pullImageConfig.tagToPull = "python:3.12"
      containerConfig.runCliOptions = "--rm"
    }
    assertEquals("Engine", target.dockerServer?.name)
    val request = request(target)
    val upload = TargetEnvironment.UploadRoot(folder, TargetEnvironment.TargetPath.Persistent("/app"))
    request.uploadVolumes.add(upload)

    val environment = request.prepareEnvironment(indicator)

    assertTrue(environment is DockerEnvironment)
    assertEquals("/app", environment.uploadVolumes.getValue(upload).targetRoot)
    assertNotNull(request.docker.findImageByNameOrId("python:3.12"))
    assertTrue(lines.any { it.contains("python:3.12") }, lines.toString())
  }

  @Test
  fun `a build target whose image is not built yet, or a request without a Docker target, prepares no environment`() {
    val notBuilt = target { buildImageConfig.builtImageTag = "app:dev" }
    assertThrows(ExecutionException::class.java) { request(notBuilt).prepareEnvironment(indicator) }
    assertNull(request(notBuilt).docker.findImageByNameOrId("app:dev"))
    assertThrows(ExecutionException::class.java) { request(null).prepareEnvironment(indicator) }
  }
}
