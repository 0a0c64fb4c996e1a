/*
 * Reads the combo box's selection as the service name, giving null when nothing is selected.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.openapi.ui.ComboBox

internal object DockerComposeTargetConfigurableServiceComboBoxClosure2 : (ComboBox<String>) -> String? {
  override fun invoke(component: ComboBox<String>): String? = component.selectedItem as String?
}
