package com.intellij.docker.remote.compose.target

import com.intellij.docker.remote.run.target.configuration.DockerTargetConfigurable
import com.intellij.ui.dsl.builder.Row

/**
 * Docker server combo box row.
 */
internal class DockerComposeTargetConfigurableCreatePanelPanelClosure1x3(private val configurable: DockerComposeTargetConfigurable) : (Row) -> Unit {

  /**
   * Binds the combo box to the config's docker server property instead of keeping a separate copy.
   */
  override fun invoke(row: Row) {
    with(DockerTargetConfigurable) { row.dockerServerComboBox(configurable.config::dockerServer) }
      .applyToComponent {
        // The available services and the default project name depend on the selected server
        addChangeListener {
          // Services are read from the compose files on the selected server, so the service list
          // is refreshed before the project name hint.
          configurable.updateServiceNameComboBox()
          configurable.updateProjectNameEmptyText()
        }
      }
  }
}
