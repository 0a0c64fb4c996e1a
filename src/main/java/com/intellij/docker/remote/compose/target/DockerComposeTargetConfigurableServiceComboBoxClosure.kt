/*
 * Prepares the service combo box by installing a renderer tied to the waiting flag, then selecting
 * the current service name.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.docker.remote.DockerComposeServiceListCellRenderer
import com.intellij.openapi.ui.ComboBox
import kotlin.reflect.KMutableProperty0

internal class DockerComposeTargetConfigurableServiceComboBoxClosure(
  private val waitingForServiceNameBinding: KMutableProperty0<Boolean>,
  private val serviceNameProp: KMutableProperty0<String?>,
) : (ComboBox<String>) -> Unit {
  override fun invoke(comboBox: ComboBox<String>) {
    val waitingForServiceNameBinding = waitingForServiceNameBinding
    // The lambda reads the property each time it runs, so it sees later changes rather than a
    // snapshot taken here.
    comboBox.renderer = DockerComposeServiceListCellRenderer { waitingForServiceNameBinding.get() }
    comboBox.selectedItem = serviceNameProp.get()
  }
}
