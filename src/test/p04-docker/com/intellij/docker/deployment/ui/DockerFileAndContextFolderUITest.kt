/*
 * Covers two parts of the build section's fields: the Dockerfile combo linked to the context
 * folder field, and the build options field, whose parsing depends on BuildKit. While the context
 * folder field shows the Dockerfile's folder, resolved against the project folder, it has nothing
 * to store. Once another folder is typed in, the field stops following the Dockerfile, and
 * applying stores that folder. contextFolderListener receives each chosen folder as a File.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.openapi.project.Project
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.nio.file.Path

/** The build section's fields of a Dockerfile run configuration: the Dockerfile with its context folder, and the build options. */
class DockerFileAndContextFolderUITest {
  @TempDir
  lateinit var folder: Path

  private lateinit var project: Project

  @BeforeEach
  fun open() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    project = report.project!!
  }

  @Test
  fun `the context folder follows the Dockerfile while it shows the Dockerfile's folder, and only another folder is stored`() {
    val ui = DockerFileAndContextFolderUI(project)
    val chosen = mutableListOf<File>()
    ui.contextFolderListener = { chosen.add(it) }
    val model = DockerDeploymentConfiguration().apply { sourceFilePath = "app/Dockerfile" }
    ui.sourcePathCombo.resetUiFrom(model)
    ui.contextFolderField.resetUiFrom(model)
    assertEquals(folder.resolve("app").toString(), ui.contextFolderField.text)
    // valueToApply stays null while the field shows the derived folder, so applying would store
    // nothing for it.
    assertNull(ui.contextFolderField.valueToApply)
    assertTrue(DockerFileAndContextFolderUI.ContextFolderField.hasDefaultValue(project, model))

    ui.sourcePathCombo.text = "web/Dockerfile"
    // Changing only the Dockerfile path moves the shown folder: web/Dockerfile gives the project's
    // web folder.
    assertEquals(folder.resolve("web").toString(), ui.contextFolderField.text)

    ui.contextFolderField.text = "."
    ui.sourcePathCombo.text = "api/Dockerfile"
    // Once the field is set to ., it no longer follows the Dockerfile.
    assertEquals(".", ui.contextFolderField.text)
    ui.sourcePathCombo.applyUiTo(model)
    ui.contextFolderField.applyUiTo(model)
    assertEquals("api/Dockerfile", model.sourceFilePath)
    assertEquals(".", model.contextFolderPath)
    assertFalse(DockerFileAndContextFolderUI.ContextFolderField.hasDefaultValue(project, model))
    assertEquals(File("."), chosen.last())
  }

  @Test
  fun `BuildKit's own build options parse only with BuildKit on`() {
    val field = DockerBuildOptionsField(project)
    field.text = "--ssh default --no-cache"
    // --ssh is accepted only with BuildKit, so with BuildKit off the whole text fails to parse and
    // a validation message is produced.
    assertNull(field.parsedOptions)
    assertNotNull(field.createValidationInfo())

    field.enableBuildKit(true)
    assertNull(field.createValidationInfo())
    assertTrue(field.parsedOptions!!.arguments.contains("--no-cache"), field.parsedOptions.toString())
    val model = DockerDeploymentConfiguration()
    field.applyValueTo(model)
    // The raw text is stored as typed, not the parsed arguments.
    assertEquals("--ssh default --no-cache", model.buildCliOptions)
  }
}
