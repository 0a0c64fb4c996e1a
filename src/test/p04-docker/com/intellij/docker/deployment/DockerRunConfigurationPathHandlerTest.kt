/*
 * Checks the three registered DockerRunConfigurationPathHandler extensions against a compose
 * configuration. In list order they report the main compose file, the secondary source files and
 * the host side of mounts, and replacePath moves a path in each. The configuration is built
 * through DockerRunConfigurationCreator, then filled through applyToConfig with an override file,
 * a volume binding, and run options that repeat the same mount, and only then remembered. getPaths
 * returns absolute file paths, while the stored source path and secondary files stay relative to
 * the project folder.
 */
package com.intellij.docker.deployment

import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.remoteServer.configuration.RemoteServersManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class DockerRunConfigurationPathHandlerTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `the registered path handlers list a compose configuration's files and mounts and move them`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val project = report.project!!
    val compose = folder.resolve("docker-compose.yml").toFile().apply { writeText("services:\n  web:\n    image: nginx\n") }
    val override = folder.resolve("override.yml").toFile().apply { writeText("services: {}\n") }
    // The target of the move exists on disk with the same content as the original.
    val moved = folder.resolve("compose.yml").toFile().apply { writeText("services:\n  web:\n    image: nginx\n") }
    val server = RemoteServersManager.getInstance().createServer(DockerCloudType.getInstance(), "Engine")
    val creator = DockerRunConfigurationCreator(project)
    val settings = creator.createConfiguration(DockerComposeDeploymentSourceType.getInstance(),
                                               LocalFileSystem.getInstance().findFileByIoFile(compose), server)
    val wrapper = DockerRunConfig.Wrapper.wrapIfDocker(settings)!!
    wrapper.applyToConfig {
      it.secondarySourceFiles = listOf("override.yml")
      it.volumeBindings = listOf(DockerVolumeBindingImpl().apply { hostPath = "/srv/data"; containerPath = "/data" })
      it.runCliOptions = "-v /srv/data:/data --rm"
    }
    creator.rememberConfiguration(settings)

    // Destructuring takes the first three extensions in list order, so the registration order
    // decides which handler is main, secondary or mounts.
    val (main, secondary, mounts) = DockerRunConfigurationPathHandler.EP_NAME.extensionList
    val config = wrapper.dockerRunConfig
    assertEquals(listOf(compose.absolutePath), main.getPaths(project, config))
    assertEquals(listOf(override.absolutePath), secondary.getPaths(project, config))
    // /srv/data appears twice: once from the volume binding and once from the -v in runCliOptions.
    assertEquals(listOf("/srv/data", "/srv/data"), mounts.getPaths(project, config))

    main.replacePath(project, config, compose.absolutePath, moved.absolutePath)
    assertEquals("compose.yml", config.deployment.sourceFilePath)
    // Moving the main file also renames the run configuration after the new file name.
    assertEquals("compose.yml", config.runConfiguration.name)

    mounts.replacePath(project, config, "/srv/data", "/mnt/data")
    assertEquals(listOf("/mnt/data"), config.deployment.volumeBindings.map { it.hostPath })
    // Both places change, the binding's host path and the host part of -v, while :/data and --rm
    // stay as they were.
    assertEquals("-v /mnt/data:/data --rm", config.deployment.runCliOptions)
    // only a mount whose host part is the moved folder changes, its container side stays, and quoted arguments stay whole
    config.deployment.runCliOptions = "-v /mnt/data:/mnt/data -v /mnt/database:/db -e \"GREETING=hello world\""
    // /mnt/database begins with the text /mnt/data but is left alone, so a mount matches only on
    // the whole host path, not on a prefix.
    mounts.replacePath(project, config, "/mnt/data", "/srv/data")
    assertEquals("-v /srv/data:/mnt/data -v /mnt/database:/db -e \"GREETING=hello world\"", config.deployment.runCliOptions)
    // a blank path is taken as no move for the files, the secondary files keep theirs
    secondary.replacePath(project, config, override.absolutePath, " ")
    assertEquals(listOf("override.yml"), config.deployment.secondarySourceFiles)
  }
}
