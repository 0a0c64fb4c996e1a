package com.intellij.docker.settings

import com.intellij.docker.DockerSettings
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.components.JBTextFieldWithHint
import com.intellij.docker.ui.utils.withValidator
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.options.BoundSearchableConfigurable
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import java.io.File

class DockerToolsConfigurable :
  BoundSearchableConfigurable(
    DockerBundle.message("configurable.DockerToolsConfigurable.display.name"),
    "reference.settingsdialog.project.docker",
    "reference.settingsDialog.application.dockerMachine",
  ),
  Configurable.NoScroll {

  private val settingsInstance = DockerSettings.getInstance()

  private val myDockerPath = TextFieldWithBrowseButton(JBTextFieldWithHint())
  private val myDockerComposePath = TextFieldWithBrowseButton(JBTextFieldWithHint())

  /**
   * Starts from the saved compose path; the compose validator keeps it in step with the field text
   * from then on.
   */
  private val myMoveToComposeV2Visible = AtomicProperty(isDockerComposeV1(settingsInstance.dockerComposePath))

  override fun createPanel(): DialogPanel =
    panel {
      val panelDisposable = disposable!!

      row(DockerBundle.message("settings.docker.executable")) {
        cell(myDockerPath)
          .withFileDescriptor(DockerBundle.message("settings.choose.docker.executable.location"), DOCKER_DEFAULT_EXECUTABLE)
          .align(AlignX.FILL)
          .withValidator(panelDisposable) { textField ->
            val path = textField.text.trim()
            defaultPathValidation(path, textField, DOCKER_DEFAULT_EXECUTABLE)
          }
          .installExecValidator(panelDisposable, false)
      }

      row(DockerBundle.message("settings.docker.compose.executable")) {
        cell(myDockerComposePath)
          .withFileDescriptor(DockerBundle.message("settings.choose.docker.compose.executable.location"), DOCKER_DEFAULT_EXECUTABLE, DOCKER_COMPOSE_DEFAULT_EXECUTABLE)
          .align(AlignX.FILL)
          .withValidator(panelDisposable) { textField ->
            val path = textField.text.trim()

            // A path that fails the basic checks hides the move-to-v2 link, so only a real file
            // that looks like compose v1 shows it; the basic error wins over the deprecation
            // warning.
            defaultPathValidation(path, textField, DOCKER_DEFAULT_EXECUTABLE, DOCKER_COMPOSE_DEFAULT_EXECUTABLE)?.also {
              myMoveToComposeV2Visible.set(false)
            } ?: run {
              if (isDockerComposeV1(path)) {
                myMoveToComposeV2Visible.set(true)

                // A warning, not an error, so a v1 path can still be applied.
                ValidationInfo(
                  DockerBundle.message("DockerToolsConfigurable.message.compose.v1.deprecated"),
                  textField,
                ).asWarning()
              }
              else {
                myMoveToComposeV2Visible.set(false)
                null
              }
            }
          }
          .installExecValidator(panelDisposable, true)
      }

      row {
        // The link switches the compose path to the docker executable (compose v2)
        comment(DockerBundle.message("DockerToolsConfigurable.compose.move.to.v2.comment")) {
          // Copies the current saved docker path, not the unsaved text in the docker field, into
          // the compose field.
          myDockerComposePath.text = settingsInstance.dockerPath
        }.visibleIf(myMoveToComposeV2Visible)
      }
    }

  /**
   * Compares raw text against the settings, so added spaces count as a change even though
   * validation trims them.
   */
  override fun isModified(): Boolean =
    myDockerPath.text != settingsInstance.dockerPath ||
    myDockerComposePath.text != settingsInstance.dockerComposePath

  override fun apply() {
    settingsInstance.dockerPath = myDockerPath.text
    settingsInstance.dockerComposePath = myDockerComposePath.text
  }

  override fun reset() {
    myDockerPath.text = settingsInstance.dockerPath
    myDockerComposePath.text = settingsInstance.dockerComposePath
  }

  private fun defaultPathValidation(path: String, component: TextFieldWithBrowseButton, vararg executables: String): ValidationInfo? {
    // Every caller must name at least one expected executable; with none, every path would fail
    // the suffix check.
    check(executables.isNotEmpty())
    return when {
      // Only the suffix is checked, so "/opt/mydocker" passes for "docker"; for compose either
      // executable name is accepted.
      executables.none { path.endsWith(it) } -> {
        ValidationInfo(DockerBundle.message("DockerToolsConfigurable.message.not.valid.executable", path), component)
      }

      // The checks run in order and stop at the first failure, so a missing file gets one message,
      // not several.
      !File(path).exists() -> {
        ValidationInfo(DockerBundle.message("DockerToolsConfigurable.message.does.not.exists", path), component)
      }

      File(path).isDirectory -> {
        ValidationInfo(DockerBundle.message("DockerToolsConfigurable.message.not.executable", path), component)
      }

      else -> null
    }
  }
}
