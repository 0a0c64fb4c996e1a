/*
 * Builds Docker run configurations with the configuration creator and checks what they hold and
 * what is derived from them. The first test turns a compose configuration on a remote TCP server
 * into a compose up command line. The second remembers a Dockerfile configuration and looks it up
 * again by file and by source type. Both tests start the IDE host on a temp folder first; only the
 * first checks that the host reported no failures.
 */
package com.intellij.docker.compose

import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.DockerSettings
import com.intellij.docker.compose.cli.buildCommandLine
import com.intellij.docker.compose.cli.buildUpCommand
import com.intellij.docker.compose.cli.from
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.remoteServer.configuration.RemoteServersManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class DockerComposeRunConfigurationTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `a compose up command line is built from a compose run configuration`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val project = report.project!!
    val compose = folder.resolve("docker-compose.yml").toFile().apply { writeText("services:\n  web:\n    image: nginx\n") }
    // createServer only makes the server object; it is not added to the servers manager here.
    val server = RemoteServersManager.getInstance().createServer(DockerCloudType.getInstance(), "Remote TCP")
    // This URL later appears as DOCKER_HOST in the command line's environment.
    server.configuration.apiUrl = "tcp://localhost:2376"

    val settings = DockerRunConfigurationCreator(project)
      .createConfiguration(DockerComposeDeploymentSourceType.getInstance(), LocalFileSystem.getInstance().findFileByIoFile(compose), server)
    val wrapper = DockerRunConfig.Wrapper.wrapIfDocker(settings)!!
    assertEquals("Remote TCP", wrapper.config.serverName)
    // The source path is kept without the temp folder part.
    assertEquals("docker-compose.yml", wrapper.deploymentConfiguration.sourceFilePath)
    wrapper.applyToConfig {
      it.services = listOf("web")
      it.isUpRemoveOrphans = true
      it.upScaledServices = mapOf("web" to 2)
    }

    // buildUpCommand takes its connection settings from the server configuration, from() adds the
    // deployment settings, and buildCommandLine turns both into a process command line.
    val commandLine = buildUpCommand(server.configuration).from(wrapper.deploymentConfiguration).buildCommandLine()
    assertEquals(DockerSettings.getInstance().dockerComposePath, commandLine.exePath)
    // The executable is the configured compose path with "compose" as its first argument. --detach
    // appears although it was not set above; then come the orphans flag and "--scale web=2", with
    // the service last.
    assertEquals(listOf("compose", "up", "--detach", "--remove-orphans", "--scale", "web=2", "web"), commandLine.parametersList.list)
    // The server's API URL travels as an environment variable, not as a command-line argument.
    assertEquals("tcp://localhost:2376", commandLine.environment["DOCKER_HOST"])
  }

  @Test
  fun `a kept run configuration is found again for its file and source type only`() {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val dockerfile = folder.resolve("Dockerfile").toFile().apply { writeText("FROM alpine\n") }
    val other = folder.resolve("other.Dockerfile").toFile().apply { writeText("FROM alpine\n") }
    val files = LocalFileSystem.getInstance()
    val creator = DockerRunConfigurationCreator(project)
    val settings = creator.createConfiguration(DockerFileDeploymentSourceType.getInstance(), files.findFileByIoFile(dockerfile), null)
    // Before rememberConfiguration, the new configuration is not found for its source type.
    assertEquals(emptyList<Any>(), DockerRunConfig.Wrapper.dockerConfigs(project, DockerFileDeploymentSourceType.getInstance()))

    // After this call the configuration is kept in the project, so the lookups below can find it.
    creator.rememberConfiguration(settings)

    val found = DockerRunConfig.Wrapper.dockerConfigs(project, files.findFileByIoFile(dockerfile)!!, DockerFileDeploymentSourceType.getInstance())
    assertEquals(listOf(settings), found.map { it.settings })
    // A different Dockerfile of the same type gets no match, and the compose source type gets none
    // either, so a lookup filters by both file and type.
    assertEquals(emptyList<Any>(), DockerRunConfig.Wrapper.dockerConfigs(project, files.findFileByIoFile(other)!!, DockerFileDeploymentSourceType.getInstance()))
    assertEquals(emptyList<Any>(), DockerRunConfig.Wrapper.dockerConfigs(project, DockerComposeDeploymentSourceType.getInstance()))
  }
}
