/*
 * Checks that a Docker run configuration made from a Dockerfile follows that file when the file is
 * moved and then renamed in the virtual file system. The test opens a project on the temporary
 * folder and creates a Dockerfile, a docker folder, a Docker server, and the settings through
 * DockerRunConfigurationCreator. rememberConfiguration must come before the file changes for them
 * to reach the configuration. sourceFilePath is compared relative to the project folder, and after
 * the rename the configuration's name is expected to be the new file name.
 */
package com.intellij.docker.deployment

import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.remoteServer.configuration.RemoteServersManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class DockerRunConfigurationManagerTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `moving and renaming a kept configuration's Dockerfile moves the configuration with it`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val project = report.project!!
    // Files.writeString returns the path it wrote, so the file exists before the local file system
    // is asked for it.
    val dockerfile = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("Dockerfile"), "FROM alpine\n"))!!
    val docker = LocalFileSystem.getInstance().findFileByNioFile(Files.createDirectory(folder.resolve("docker")))!!
    val server = RemoteServersManager.getInstance().createServer(DockerCloudType.getInstance(), "Engine")
    val creator = DockerRunConfigurationCreator(project)
    val settings = creator.createConfiguration(DockerFileDeploymentSourceType.getInstance(), dockerfile, server)
    // kept through the run manager, whose registered listener hands it to the manager
    creator.rememberConfiguration(settings)
    // The !! fails the test if wrapIfDocker gives null for these settings.
    val config = DockerRunConfig.Wrapper.wrapIfDocker(settings)!!.dockerRunConfig

    // this is passed as the requestor of the move and of the rename.
    dockerfile.move(this, docker)
    assertEquals("docker/Dockerfile", config.deployment.sourceFilePath)

    // the second change is seen only when the first one re-keyed the configuration under the file's new path
    dockerfile.rename(this, "Dockerfile.dev")
    assertEquals("docker/Dockerfile.dev", config.deployment.sourceFilePath)
    assertEquals("Dockerfile.dev", settings.name)
  }
}
