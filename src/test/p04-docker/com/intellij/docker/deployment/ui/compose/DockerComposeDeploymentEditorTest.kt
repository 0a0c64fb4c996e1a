/*
 * Drives the compose run configuration page made by DockerCloudType's deployment configurator,
 * with the compose executable pointed at a small shell script. open writes a compose file with the
 * services web and db and an executable script that prints that file. It then stores the script's
 * path in DockerSettings and creates the editor. restoreCompose puts the saved path back after
 * each test, so the setting does not carry into other tests. The tests reset the page from one
 * configuration, apply it into a fresh one and compare the fields.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerComposeRemoveImagesOnDown
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerSettings
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.ui.ComboBox
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.nio.file.Path
import kotlin.io.path.writeText

/** The compose run configuration's page, made by the registered Docker server type's deployment configurator. */
class DockerComposeDeploymentEditorTest {
  @TempDir
  lateinit var folder: Path

  private lateinit var editor: SettingsEditor<DockerDeploymentConfiguration>
  private lateinit var composeFile: Path
  private lateinit var composePath: String

  @BeforeEach
  fun open() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    composeFile = folder.resolve("docker-compose.yml")
    composeFile.writeText("services:\n  web:\n    image: nginx\n  db:\n    image: postgres\n")
    // `config` prints the file, as compose prints the merged configuration
    val compose = folder.resolve("fake-compose").toFile().apply {
      // The file path is single-quoted, so the shell takes it as one word even if the temporary
      // folder's path holds spaces.
      writeText("#!/bin/sh\ncat '$composeFile'\n")
      setExecutable(true)
    }
    // The current value is kept before it is overwritten, so restoreCompose can put it back.
    composePath = DockerSettings.getInstance().dockerComposePath
    DockerSettings.getInstance().dockerComposePath = compose.path
    editor = DockerCloudType.getInstance().createDeploymentConfigurator(report.project!!)
      .createEditor(DockerComposeDeploymentSourceType.getInstance().singletonSource)!!
  }

  @AfterEach
  fun restoreCompose() {
    DockerSettings.getInstance().dockerComposePath = composePath
  }

  @Test
  fun `the compose page lists the files' services and applies its settings back`() {
    editor.resetFrom(DockerDeploymentConfiguration().apply {
      sourceFilePath = composeFile.toString()
      services = listOf("web")
      composeProjectName = "demo"
      profiles = listOf("dev", "test")
      isUpDetach = false
      isUpAttachDependencies = true
      isUpForceRecreate = true
      removeImagesOnComposeDown = DockerComposeRemoveImagesOnDown.LOCAL
    })
    // A depth-first search for the first ComboBox in the page; its items are expected to be the
    // service names read from the compose file.
    fun find(container: Container): ComboBox<*>? =
      container.components.firstNotNullOfOrNull { it as? ComboBox<*> ?: (it as? Container)?.let(::find) }
    val exitCodeFrom = find(editor.component)!!
    // Items are compared as a set, so the order in which the services are listed does not matter.
    assertEquals(setOf("web", "db"), (0 until exitCodeFrom.itemCount).map { exitCodeFrom.getItemAt(it) }.toSet())

    val applied = DockerDeploymentConfiguration()
    editor.applyTo(applied)
    assertEquals(listOf(composeFile.toString(), listOf("web"), "demo", listOf("dev", "test")),
                 listOf(applied.sourceFilePath?.let { folder.resolve(it).toString() }, applied.services, applied.composeProjectName, applied.profiles))
    assertEquals(listOf(false, true, true, DockerComposeRemoveImagesOnDown.LOCAL),
                 listOf(applied.isUpDetach, applied.isUpAttachDependencies, applied.isUpForceRecreate, applied.removeImagesOnComposeDown))
  }

  @Test
  fun `hidden variant tags apply their default variant`() {
    // neither detach nor attach-dependencies: the attach tag is hidden, and its default clears detach (on by default)
    editor.resetFrom(DockerDeploymentConfiguration().apply { sourceFilePath = composeFile.toString(); isUpDetach = false })
    val applied = DockerDeploymentConfiguration()
    editor.applyTo(applied)
    // removeImagesOnComposeDown was never set, so its tag is hidden too and NONE is applied.
    assertEquals(listOf(false, false, DockerComposeRemoveImagesOnDown.NONE),
                 listOf(applied.isUpDetach, applied.isUpAttachDependencies, applied.removeImagesOnComposeDown))
  }

  @Test
  fun `a second reset shows only the second configuration's scaled services`() {
    editor.resetFrom(DockerDeploymentConfiguration().apply { sourceFilePath = composeFile.toString(); upScaledServices = mapOf("web" to 2) })
    editor.resetFrom(DockerDeploymentConfiguration().apply { sourceFilePath = composeFile.toString(); upScaledServices = mapOf("db" to 3) })
    val applied = DockerDeploymentConfiguration()
    editor.applyTo(applied)
    // web from the first reset must not remain; only db with 3 replicas is applied.
    assertEquals(mapOf("db" to 3), applied.upScaledServices)
  }
}
