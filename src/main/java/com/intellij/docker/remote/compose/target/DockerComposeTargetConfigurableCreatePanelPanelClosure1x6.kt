/*
 * Builds the project name row of the Docker Compose target panel. It is a full-width text field
 * whose input is validated and which is bound to the configuration's projectName. Its placeholder
 * follows the configurable's effective project name.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.toMutableProperty
import kotlin.reflect.KMutableProperty0

internal class DockerComposeTargetConfigurableCreatePanelPanelClosure1x6(private val configurable: DockerComposeTargetConfigurable) :
  (Row) -> Unit {
  override fun invoke(row: Row) {
    // The created field is stored on the configurable, so the configurable's other code can reach
    // it after the row is built.
    configurable.projectNameTextField = row
      .cell(JBTextField())
      .align(AlignX.FILL)
      .validationOnInput(DockerComposeTargetConfigurableCreatePanelPanelClosure1x6x1(configurable))
      .bind(
        DockerComposeTargetConfigurableCreatePanelPanelClosure1x6x2,
        DockerComposeTargetConfigurableCreatePanelPanelClosure1x6x3,
        (ProjectNameProperty(configurable.config) as KMutableProperty0<String?>).toMutableProperty(),
      )
      .applyToComponent(ProjectNameEmptyTextBinder(configurable))
      .component
  }
}
