/*
 * Drives the registered Docker tools settings page from start to finish. The page is found among
 * the application configurables, and its two path fields are taken from the built component. Each
 * field's ComponentValidator result is checked for errors and warnings, and apply writes both
 * paths into DockerSettings. Generated shell scripts answer the version queries, and the original
 * paths are written back at the end.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerSettings
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.nio.file.Path
import kotlin.io.path.createDirectory
import kotlin.io.path.writeText

class DockerToolsConfigurableTest {
  @TempDir
  lateinit var folder: Path

  /**
   * Walks the nested containers depth-first in component order; the first two fields it finds are
   * destructured as the docker and compose fields.
   */
  private fun fields(c: Container): List<TextFieldWithBrowseButton> =
    c.components.flatMap { if (it is TextFieldWithBrowseButton) listOf(it) else if (it is Container) fields(it) else emptyList() }

  /** A stand-in docker executable: `--version` and `compose version` print what the real one prints. */
  private fun executable(name: String): Path = folder.resolve(name).apply {
    // The script answers a first argument of compose with the compose line and anything else with
    // the engine line, so one file serves both version parses.
    writeText("#!/bin/sh\nif [ \"$1\" = compose ]; then echo 'Docker Compose version v2.20.2'; else echo 'Docker version 24.0.5, build ced0996'; fi\n")
    toFile().setExecutable(true)
  }

  @Test
  fun `the tools page checks and saves the docker and compose executables, and reads their versions`() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    val page = ExtensionPointName<Any>("com.intellij.applicationConfigurable").extensionList
      .filterIsInstance<DockerToolsConfigurable>().single() as Configurable
    val settings = DockerSettings.getInstance()
    // The paths are saved before any edit because DockerSettings is an application-wide instance;
    // the finally block restores them.
    val (savedDocker, savedCompose) = settings.dockerPath to settings.dockerComposePath
    val docker = executable("docker")
    val composeV1 = executable("docker-compose")
    try {
      val (dockerField, composeField) = fields(page.createComponent()!!)
      page.reset()
      assertEquals(settings.dockerPath, dockerField.text)
      fun problem(field: TextFieldWithBrowseButton) = ComponentValidator.getInstance(field)!!.validationInfo

      dockerField.text = folder.resolve("podman").toString()
      assertEquals("${dockerField.text} is not a valid executable", problem(dockerField)!!.message)
      dockerField.text = folder.resolve("bin").createDirectory().resolve("docker").toString()
      assertEquals("${dockerField.text} does not exist", problem(dockerField)!!.message)
      dockerField.text = docker.toString()
      assertNull(problem(dockerField))
      composeField.text = composeV1.toString()
      // A standalone docker-compose path is flagged only as a warning, and apply below still saves
      // it.
      assertTrue(problem(composeField)!!.warning)

      assertTrue(page.isModified)
      page.apply()
      assertEquals(listOf(docker.toString(), composeV1.toString()), listOf(settings.dockerPath, settings.dockerComposePath))
      assertFalse(page.isModified)

      // The boolean picks the compose query: false reads the bare number from the engine line,
      // true reads the compose version including its leading v.
      assertEquals(Result.Success("24.0.5"), getExecVersion(docker.toString(), false))
      assertEquals(Result.Success("v2.20.2"), getExecVersion(docker.toString(), true))
    }
    finally {
      settings.dockerPath = savedDocker
      settings.dockerComposePath = savedCompose
    }
  }
}
