/*
 * Writes a compose file into the project folder and creates a container whose compose labels point
 * to it. The test then waits for the connection to group that container into a compose project
 * named shop. With that project selected, the ComposeUp group is updated and its child texts are
 * checked. Performing the group must then leave exactly one compose run configuration for the
 * file, on the Engine server.
 */
package com.intellij.docker.action.compose

import com.intellij.docker.EngineConnectionTestBase
import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.util.concurrent.TimeUnit

class ComposeUpActionTest : EngineConnectionTestBase() {
  // Compose up: on a compose project made by compose (its container carries compose's labels) the registered group offers
  // running the project's compose file on the connection or in a new configuration; performing the group runs the first, which keeps
  // a compose run configuration of that file on the connection.
  @Test
  fun `compose up on a deployed compose project runs its compose file on the connection`() {
    // A single-service file; its folder and name are what the working_dir and config_files labels
    // below point back to.
    val composeFile = Files.writeString(folder.resolve("docker-compose.yml"), "services:\n  web:\n    image: nginx\n")
    val client = DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)
    client.pullImageCmd("nginx").withTag("latest").start().awaitCompletion()
    // These are the labels Docker Compose puts on its containers; the project label groups the
    // container under shop, and working_dir plus config_files locate the compose file.
    client.createContainerCmd("nginx:latest").withName("shop-web-1").withLabels(mapOf(
      "com.docker.compose.project" to "shop", "com.docker.compose.service" to "web", "com.docker.compose.version" to "2.20.0",
      "com.docker.compose.project.working_dir" to folder.toString(), "com.docker.compose.project.config_files" to "docker-compose.yml",
    )).exec()

    val connection = DockerServerRuntimesManager.getInstance(project).getOrCreateConnection(server).get(30, TimeUnit.SECONDS)
    val deadline = System.currentTimeMillis() + 10_000
    var composeProject: ComposeApplicationRuntime? = null
    // Polls the connection's children rather than the runtimes manager, since compose projects are
    // only built when the children are listed.
    while (composeProject == null && System.currentTimeMillis() < deadline) {
      // the compose projects are made when the Services view asks the connection for its children
      composeProject = connection.getChildren().filterIsInstance<ComposeApplicationRuntime>().firstOrNull { it.composeProjectName == "shop" }
      if (composeProject == null) Thread.sleep(100)
    }
    assertTrue(composeProject != null, "no compose project shop")

    val group = ActionManager.getInstance().getAction("Docker.RemoteServers.ComposeUp") as ActionGroup
    val event = AnActionEvent.createFromDataContext("ServicesViewToolbar", null, DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> project
        PlatformCoreDataKeys.SELECTED_ITEMS.name -> arrayOf(composeProject)
        else -> null
      }
    })
    // The selected item is the compose project runtime found above.
    group.update(event)
    assertTrue(event.presentation.isEnabledAndVisible)
    // The first child names the connection by its server name, Engine.
    assertEquals(listOf("Run on 'Engine'", "New Run Configuration..."), group.getChildren(event).map { it.templatePresentation.text })

    group.actionPerformed(event)
    val file = LocalFileSystem.getInstance().findFileByNioFile(composeFile)!!
    // Finds the run configurations of the compose source type for this file; single fails if there
    // are none or more than one.
    val kept = DockerRunConfig.Wrapper.dockerConfigs(project, file, DockerComposeDeploymentSourceType.getInstance()).single()
    // The kept configuration targets the server the base class set up.
    assertEquals("Engine", kept.config.serverName)
  }
}
