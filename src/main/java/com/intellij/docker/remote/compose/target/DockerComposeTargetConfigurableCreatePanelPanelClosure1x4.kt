/*
 * Builds the compose-files row: a full-width DockerComposeFilesTextField for the configurable's
 * project, bound to config.configurationFiles and stored on the configurable. The binding moves
 * the file list between the field and the config through the field's own getter and setter, so the
 * config side never touches the component directly. Validation runs on each input and reports an
 * error only when the list is empty, for example after the user removes every file.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.docker.deployment.ui.compose.DockerComposeFilesTextField
import com.intellij.docker.i18n.DockerBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.toMutableProperty

internal class DockerComposeTargetConfigurableCreatePanelPanelClosure1x4(private val configurable: DockerComposeTargetConfigurable) : (Row) -> Unit {

  override fun invoke(row: Row) {
    // Keeping the built component on the configurable lets its other methods reach the field after
    // the panel is created.
    configurable.configurationFilesTextField = row.cell(DockerComposeFilesTextField(configurable.project, null))
                                                 .align(AlignX.FILL)
                                                 .bind(
                                                   DockerComposeFilesTextField::getConfigurationFiles,
                                                   DockerComposeFilesTextField::setConfigurationFiles,
                                                   configurable.config::configurationFiles.toMutableProperty()
                                                 )
                                                 .validationOnInput { component ->
                                                   if (component.configurationFiles.isEmpty()) error(DockerBundle.message("DockerComposeCredentialsEditor.validate.files.not.chosen"))
                                                   else null
                                                 }
                                                 .applyToComponent {
                                                   // Each edit to the file list re-runs both updates,
                                                   // in the same order as the Docker server combo box
                                                   // listener runs them.
                                                   addChangeListener {
                                                     configurable.updateServiceNameComboBox()
                                                     configurable.updateProjectNameEmptyText()
                                                   }
                                                 }
                                                 .component
  }
}
