package com.intellij.docker.before

import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.RunContentManager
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
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** A Docker run configuration whose deployment goes before the run: the registered runner ends the run with the deployment's outcome. */
class DockerBeforeRunRunnerTest {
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

  /** Runs an image configuration through the registered runner as a before-run deployment; the exit code of its run. */
  private fun runBeforeRun(apply: (DockerDeploymentConfiguration) -> Unit): Int? {
    val creator = DockerRunConfigurationCreator(project)
    val settings = creator.createConfiguration(DockerImageDeploymentSourceType.getInstance(), null, server)
    DockerRunConfig.Wrapper.wrapIfDocker(settings)!!.applyToConfig(apply)
    val runner = ProgramRunner.findRunnerById("DeployToServer:Docker")!!
    assertTrue(runner.canRun(DefaultRunExecutor.EXECUTOR_ID, settings.configuration))

    val environment = ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, project, settings.configuration)
    DockerBeforeRunEnabler.enable(environment)
    runner.execute(environment)
    val handler = RunContentManager.getInstance(project).getAllDescriptors().single().processHandler!!
    assertTrue(handler.waitFor(30_000))
    return handler.exitCode
  }

  @Test
  fun `a before-run deployment whose container runs ends the run with exit code 0`() {
    DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)
      .pullImageCmd("nginx").withTag("latest").start().awaitCompletion()
    assertEquals(0, runBeforeRun {
      it.theOnlyImageTag = "nginx:latest"
      it.containerName = "deployed"
    })
  }

  @Test
  fun `a before-run deployment that fails ends the run with exit code 1`() {
    assertEquals(1, runBeforeRun {
      it.theOnlyImageTag = "missing:latest"
      it.pullImage = DockerAgentDeploymentConfig.PullImage.NEVER
    })
  }
}
