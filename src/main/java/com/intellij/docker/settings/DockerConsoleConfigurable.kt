/*
 * Application settings page for the Docker console that shows two checkboxes, each bound straight
 * to a property of the DockerConsoleSettings instance.
 */
package com.intellij.docker.settings

import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.options.BoundSearchableConfigurable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel

class DockerConsoleConfigurable : BoundSearchableConfigurable(
  DockerBundle.message("configurable.DockerConsoleConfigurable.display.name"),
  "reference.settingsDialog.application.dockerConsole"
) {

  /**
   * Fetched once when this configurable is built; both checkbox bindings read from and write to
   * this same instance.
   */
  private val mySettingsInstance = DockerConsoleSettings.getInstance();

  /**
   * Built with the Kotlin UI DSL; bindSelected loads each checkbox from its property on reset and
   * writes it back on apply, and the base class reports the page as modified when a checkbox
   * differs from its property.
   */
  override fun createPanel(): DialogPanel {
    return panel {
      row {
        checkBox(DockerBundle.message("configurable.DockerConsoleConfigurable.enable.folding.checkbox.text"))
          .bindSelected(mySettingsInstance::enableFoldingForLogConsole)
      }
      row {
        checkBox(DockerBundle.message("configurable.DockerConsoleConfigurable.show.header.checkbox.text"))
          .bindSelected(mySettingsInstance::showHeader)
      }
    }
  }

}
