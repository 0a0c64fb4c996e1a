/*
 * Drives the Docker Compose settings editor of a minimal run configuration whose SDK names the
 * compose file and the service through its credentials. The editor is reset from the
 * configuration, and its two expandable text fields are found by walking the component tree.
 * applyTo writes the typed command into the configuration's copyable user data, which is checked
 * after each edit.
 */
package com.intellij.docker.remote.compose.run.configuration

import com.intellij.docker.remote.DockerComposeCredentialsHolder
import com.intellij.execution.Executor
import com.intellij.execution.configuration.AbstractRunConfiguration
import com.intellij.execution.configurations.RuntimeConfigurationWarning
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.projectRoots.SdkTypeId
import com.intellij.remote.RemoteSdkAdditionalData
import com.intellij.ui.components.fields.ExpandableTextField
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.nio.file.Path

/** The Docker Compose page of a run configuration whose SDK runs in a compose service: the command run in the service, previewed and kept. */
class DockerComposeSettingsEditorTest {
  @TempDir
  lateinit var folder: Path

  /**
   * A run configuration with no state of its own; it only holds the settings that the editor
   * applies.
   */
  private class Configuration(project: Project) : AbstractRunConfiguration(project, null) {
    override fun getState(executor: Executor, environment: ExecutionEnvironment) = null
  }

  /**
   * Only the name and the additional data give usable answers; the credentials name
   * docker-compose.yml and the service web.
   */
  private val sdk = object : Sdk {
    override fun getName() = "compose"
    override fun getSdkType(): SdkTypeId = throw UnsupportedOperationException()
    override fun getHomePath() = null
    override fun getVersionString() = null
    override fun getSdkAdditionalData() = object : RemoteSdkAdditionalData<Any> {
      override fun getConnectionCredentials() = DockerComposeCredentialsHolder(listOf("docker-compose.yml"), "web")
    }
  }

  /**
   * Collects expandable fields depth first without looking inside them; the first found is the
   * command field, the second the preview.
   */
  private fun fields(container: Container): List<ExpandableTextField> =
    container.components.flatMap { if (it is ExpandableTextField) listOf(it) else if (it is Container) fields(it) else emptyList() }

  @Test
  fun `the page previews the default up of the SDK's service, keeps a command typed and refuses one it cannot parse`() {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val configuration = Configuration(project)
    val editor = DockerComposeSettingsEditor.createEditor<Configuration> { sdk }
    editor.resetFrom(configuration)
    val (command, preview) = fields(editor.component)
    // With no command typed, the service's default command shows as the field's empty text.
    assertEquals("up --exit-code-from web --abort-on-container-exit web", command.emptyText.text)
    assertTrue(preview.text.endsWith("-f docker-compose.yml -f <override configuration file> up --exit-code-from web --abort-on-container-exit web"), preview.text)
    editor.applyTo(configuration)
    // Applying an untouched command stores no settings at all.
    assertNull(configuration.getCopyableUserData(DockerComposeSettings.KEY))

    command.text = "-f extra.yml up web"
    editor.applyTo(configuration)
    assertEquals("-f extra.yml up web", configuration.getCopyableUserData(DockerComposeSettings.KEY)!!.commandLine)
    // A -f from the typed command lands after the SDK's file and before the override placeholder.
    assertTrue(preview.text.contains("-f docker-compose.yml -f extra.yml -f <override configuration file> up"), preview.text)

    command.text = "--no-such-option up"
    // The editor refuses a command it cannot parse with a warning and keeps the command that was
    // applied before.
    assertThrows<RuntimeConfigurationWarning> { editor.applyTo(configuration) }
    assertEquals("-f extra.yml up web", configuration.getCopyableUserData(DockerComposeSettings.KEY)!!.commandLine)
  }
}
