/*
 * Before each test, openConnection launches a project, registers an extra
 * DockerConnectionConfigurator and adds a server named Engine whose customConfiguratorId selects
 * that configurator. The configurator's configureConnection calls connectTo, so each agent config
 * built for the server ends at the engine field. After each test, closeConnection removes the
 * server and then unregisters the configurator. Subclasses read project, server and engine, and
 * may override connectTo.
 */
package com.intellij.docker

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.connection.DockerConnectionConfigurator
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
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** The setting of the tests that run against an engine: a project opened by the launcher and a Docker connection "Engine" to an in-memory engine. */
abstract class EngineConnectionTestBase {
  @TempDir
  lateinit var folder: Path

  /**
   * JUnit makes one instance per test method by default, so each test gets its own engine.
   */
  protected val engine = DockerEngineStandIn()
  protected lateinit var project: Project
  protected lateinit var server: RemoteServer<DockerCloudConfiguration>

  /** The texts the target printed while it prepared. */
  protected val progressLines = mutableListOf<String>()

  /**
   * Found through the server's customConfiguratorId; it offers no editor and never reports an
   * editor as modified.
   */
  private val configurator = object : DockerConnectionConfigurator {
    override val id = "engine stand-in"
    override val label = "Engine stand-in"
    override suspend fun configureConnection(config: DockerCloudConfiguration): DockerAgentConfig = connectTo(config)
    override suspend fun createEditor(): DockerConnectionConfigurator.ContributedEditor? = null
    override fun isEditorModified(editor: SettingsEditor<DockerCloudConfiguration>, baseline: DockerCloudConfiguration) = false
  }

  /** The connection's agent config: through its own transport setting to the in-memory engine. */
  protected open fun connectTo(config: DockerCloudConfiguration): DockerAgentConfig = DockerAgentConfig.Impl(config.apiUrl, null, { engine })

  /**
   * Records each added text in progressLines and always reports itself as neither canceled nor
   * stopped.
   */
  protected val indicator = object : TargetProgressIndicator {
    override fun addText(text: String, outputType: Key<*>) {
      progressLines.add(text)
    }
    override fun isCanceled() = false
    override fun stop() {}
    override fun isStopped() = false
  }

  @BeforeEach
  fun openConnection() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    project = report.project!!
    // Must be registered before any connection to the server is built, because the server's
    // configurator id names it.
    Registry.registerExtension(DockerConnectionConfigurator.EP_NAME.name, configurator)
    val manager = RemoteServersManager.getInstance()
    server = manager.createServer(DockerCloudType.getInstance(), "Engine")
    // The socket URL is only carried into the agent config; it is the configurator id that routes
    // the connection through connectTo.
    server.configuration.apply { apiUrl = "unix:///var/run/docker.sock"; customConfiguratorId = "engine stand-in" }
    manager.addServer(server)
  }

  @AfterEach
  fun closeConnection() {
    // Undoes both registrations made in openConnection.
    RemoteServersManager.getInstance().removeServer(server)
    Registry.unregisterExtension(DockerConnectionConfigurator.EP_NAME.name, configurator)
  }
}
