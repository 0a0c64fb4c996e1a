/*
 * Builds the service-name row through serviceComboBox, which also receives the configurable's
 * waitingForDockerComposeServiceName property. The resulting component is stored on the
 * configurable.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.dsl.builder.Row

/**
 * Service name combo box row, bound to the service name of the target configuration.
 */
internal class DockerComposeTargetConfigurableCreatePanelPanelClosure1x5(private val configurable: DockerComposeTargetConfigurable) : (Row) -> Unit {

  override fun invoke(row: Row) {
    // The cast throws if serviceComboBox returns a component that is not a ComboBox.
    configurable.dockerComposeServiceNameComboBox = with(configurable) {
      row.serviceComboBox(
        configurable.config::serviceName,
        configurable::waitingForDockerComposeServiceName,
      )
      .validationOnInput {
        // An input error appears whenever getNormalizedSelectedServiceName returns null.
        if (configurable.getNormalizedSelectedServiceName() == null) error(DockerBundle.message("DockerComposeCredentialsEditor.validate.service.name.not.selected"))
        else null
      }
      .component
    } as ComboBox<String>
  }
}
