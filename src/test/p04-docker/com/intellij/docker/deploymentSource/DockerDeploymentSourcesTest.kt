/*
 * Checks how Docker deployment configurations are named and how their source files are stored, in
 * a project that the host launcher opens before each test. The presentable names come from the
 * registered source types. The file helpers store paths relative to the project directory and
 * resolve them back to files on disk.
 */
package com.intellij.docker.deploymentSource

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.getSourceFile
import com.intellij.docker.isForSameFile
import com.intellij.docker.setManySourceFiles
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.nio.file.Path

class DockerDeploymentSourcesTest {
  @TempDir
  lateinit var folder: Path
  lateinit var project: Project

  @BeforeEach
  fun open() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    // Any failure while the host opens the folder fails setup, with the launcher's log lines as
    // the assertion message.
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    project = report.project!!
  }

  @Test
  fun `the registered source types name a deployment by container, image tag, then file`() {
    // With only a source path set, the Dockerfile type names the deployment by the path's last
    // segment. The next lines set an image tag and then a container name, and the image and
    // compose types name it by those values.
    val configuration = DockerDeploymentConfiguration().apply { sourceFilePath = "docker/Dockerfile" }
    val dockerfile = DockerFileDeploymentSourceType.getInstance()
    assertEquals("Dockerfile", dockerfile.getPresentableDeploymentName(configuration, null))
    configuration.theOnlyImageTag = "web:latest"
    assertEquals("web:latest", DockerImageDeploymentSourceType.getInstance().getPresentableDeploymentName(configuration, null))
    configuration.containerName = "web"
    assertEquals("web", DockerComposeDeploymentSourceType.getInstance().getPresentableDeploymentName(configuration, null))
  }

  @Test
  fun `source files are kept relative to the project and read back from it`() {
    val compose = File(folder.toFile(), "compose.yaml").apply { writeText("services: {}\n") }
    // The override file is never written; the helpers only need its path.
    val override = File(folder.toFile(), "compose.override.yaml")
    val configuration = DockerDeploymentConfiguration()

    // The first file becomes the main source path and the rest go to the secondary list, both
    // stored relative to the project folder.
    setManySourceFiles(project, configuration, listOf(compose, override))

    assertEquals("compose.yaml", configuration.sourceFilePath)
    assertEquals(listOf("compose.override.yaml"), configuration.secondarySourceFiles)
    assertEquals(compose.absoluteFile, getSourceFile(project, configuration)?.absoluteFile)
    // A path written with the project-dir macro resolves to the same place as a relative one.
    assertEquals(override.absoluteFile, getSourceFile(project, "\$PROJECT_DIR$/compose.override.yaml")?.absoluteFile)
    // A blank path resolves to no file.
    assertNull(getSourceFile(project, " "))
    // The check compares the configuration's stored path against a file found through the local
    // VFS.
    assertTrue(isForSameFile(project, configuration, LocalFileSystem.getInstance().findFileByIoFile(compose)!!))
  }
}
