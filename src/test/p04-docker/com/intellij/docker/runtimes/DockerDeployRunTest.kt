/*
 * Creates Docker run configurations with the run configuration creator, executes them against the
 * base class's server, and checks the result through a Docker client on the same engine and
 * through the Services view tree. The run continues after execution returns, so serverNodes polls
 * the connection's node until a condition from the caller holds or 30 seconds pass. The tests
 * cover a running container, a failed run that creates no container, the edit-configuration
 * action's visibility on runtime nodes, and deployment settings copied from the type's template.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.EngineConnectionTestBase
import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType
import com.intellij.docker.view.DockerMainServiceViewContributor
import com.intellij.docker.view.DockerRuntimeServiceViewContributor
import com.intellij.execution.RunManager
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerConfigurationType
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** A Docker run configuration of the registered type, run through the host's runner against the in-memory engine. */
class DockerDeployRunTest : EngineConnectionTestBase() {
  /**
   * A client on the engine itself, used to pull images before a run and to list the containers a
   * run left behind.
   */
  private val client = DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)

  /**
   * Makes settings for the image source on the base server and lets the caller edit the Docker
   * deployment config through the wrapper. It then remembers the settings in the run manager and
   * executes them; the !! fails the test if the settings are not a Docker configuration.
   */
  private fun runImageConfiguration(apply: (DockerDeploymentConfiguration) -> Unit) {
    val creator = DockerRunConfigurationCreator(project)
    val settings = creator.createConfiguration(DockerImageDeploymentSourceType.getInstance(), null, server)
    DockerRunConfig.Wrapper.wrapIfDocker(settings)!!.applyToConfig(apply)
    creator.rememberConfiguration(settings)
    creator.executeConfiguration(settings)
  }

  /** The runtimes under the connection's node once [done] holds of them (the run goes on in the connection's scope). */
  private fun serverNodes(done: (List<DockerRuntimeServiceViewContributor>) -> Boolean): List<DockerRuntimeServiceViewContributor> {
    // single fails unless exactly one main Docker contributor is registered; the server node is
    // the one presented as "Engine".
    val contributor = ServiceViewContributor.CONTRIBUTOR_EP_NAME.extensionList.filterIsInstance<DockerMainServiceViewContributor>().single()
    val serverNode = contributor.getServices(project).single { contributor.getServiceDescriptor(project, it).presentation.presentableText == "Engine" }
    // Polls every 100 ms. After 30 seconds the last nodes are returned even if done never held, so
    // the caller's assertion reports the state last seen.
    val deadline = System.currentTimeMillis() + 30_000
    var nodes = serverNode.getServices(project)
    while (!done(nodes) && System.currentTimeMillis() < deadline) {
      Thread.sleep(100)
      nodes = serverNode.getServices(project)
    }
    return nodes
  }

  /**
   * The node's text as shown in Services; the !! fails if it has none.
   */
  private fun DockerRuntimeServiceViewContributor.text() = getServiceDescriptor(project, this).presentation.presentableText!!

  @Test
  fun `an image run configuration runs a container on its connection, shown in Services`() {
    // The image is pulled directly first, so nginx:latest is already on the engine when the run
    // starts.
    client.pullImageCmd("nginx").withTag("latest").start().awaitCompletion()
    runImageConfiguration {
      it.theOnlyImageTag = "nginx:latest"
      it.containerName = "deployed"
    }

    // Collects the texts of the children of the containers groups; container names carry a leading
    // slash, so the run's container appears as /deployed.
    fun containers(nodes: List<DockerRuntimeServiceViewContributor>) = nodes.filter { it.asService() is DockerGroupRuntime.ContainersGroup }
      .flatMap { group -> group.getServices(project).map { it.text() } }
    assertEquals(listOf("/deployed"), containers(serverNodes { "/deployed" in containers(it) }))
    // withShowAll also lists stopped containers, and single fails if the run made no container or
    // more than one.
    val container = client.listContainersCmd().withShowAll(true).exec().single()
    assertEquals(listOf("/deployed"), container.names.toList())
    assertEquals("nginx:latest", container.image)
    assertEquals("running", container.state)
  }

  @Test
  fun `a run of a missing image that may not be pulled shows as failed and makes no container`() {
    runImageConfiguration {
      it.theOnlyImageTag = "missing:latest"
      it.containerName = "never"
      // With pulling forbidden, the missing image cannot be fetched, so the run is expected to
      // fail before it creates a container.
      it.pullImage = DockerAgentDeploymentConfig.PullImage.NEVER
    }

    // Waits until a failed runtime node appears, then expects exactly one among all the nodes.
    val failed = serverNodes { nodes -> nodes.any { it.asService() is DockerFailedRuntime } }.map { it.asService() }.filterIsInstance<DockerFailedRuntime>()
    assertEquals(1, failed.size)
    // Stopped containers are included, so an empty list means that no container was created at
    // all.
    assertEquals(emptyList<Any>(), client.listContainersCmd().withShowAll(true).exec().toList())
  }

  @Test
  fun `the edit-configuration action shows for a deployed runtime only`() {
    runImageConfiguration {
      it.theOnlyImageTag = "missing:latest"
      it.pullImage = DockerAgentDeploymentConfig.PullImage.NEVER
    }
    val nodes = serverNodes { nodes -> nodes.any { it.asService() is DockerFailedRuntime } }.map { it.asService() }
    val failed = nodes.filterIsInstance<DockerFailedRuntime>().single()
    val action = ActionManager.getInstance().getAction("Docker.RemoteServers.EditDeployConfiguration")
    // Builds an event from a data context that supplies only the project and the selected item,
    // with null for every other key. It runs the action's update on that event and reads whether
    // the action would be enabled and visible.
    fun shown(selected: Any) = AnActionEvent.createFromDataContext("ServicesViewToolbar", null, DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> project
        PlatformCoreDataKeys.SELECTED_ITEMS.name -> arrayOf(selected)
        else -> null
      }
    }).also { action.update(it) }.presentation.isEnabledAndVisible

    // The node of the failed run offers the action; the first node that is not a deployed runtime
    // must not.
    assertTrue(shown(failed))
    assertFalse(shown(nodes.first { it !is DockerDeployedRuntime }))
  }

  @Test
  fun `a new configuration for the source of the type's template takes the template's settings`() {
    // The factory of the Docker run configuration type gives access to the template that new
    // configurations of this type start from.
    val factory = (DockerCloudType.getRunConfigurationType() as DeployToServerConfigurationType).factory
    @Suppress("UNCHECKED_CAST")
    val template = RunManager.getInstance(project).getConfigurationTemplate(factory).configuration
      as DeployToServerRunConfiguration<DockerCloudConfiguration, DockerDeploymentConfiguration>
    // The template is given the image source and a container name, so only a new configuration for
    // that same source is expected to copy it.
    template.deploymentSource = DockerImageDeploymentSourceType.getInstance().singletonSource
    template.deploymentConfiguration = DockerDeploymentConfiguration().apply { containerName = "from-template" }

    val creator = DockerRunConfigurationCreator(project)
    assertEquals("from-template", creator.createDeploymentConfigurationFromTemplate(DockerImageDeploymentSourceType.getInstance())?.containerName)
    // For the Dockerfile source, which differs from the template's source, nothing is copied and
    // null is returned.
    assertNull(creator.createDeploymentConfigurationFromTemplate(DockerFileDeploymentSourceType.getInstance()))
  }
}
