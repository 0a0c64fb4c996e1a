package com.intellij.docker.remote.compose.target

import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.dsl.builder.Row
import kotlin.reflect.KMutableProperty0

// The rows of the compose target's settings page, each built by its closure class.

internal fun Row.serverRow(configurable: DockerComposeTargetConfigurable) =
  DockerComposeTargetConfigurableCreatePanelPanelClosure1x3(configurable)(this)

internal fun Row.configurationFilesRow(configurable: DockerComposeTargetConfigurable) =
  DockerComposeTargetConfigurableCreatePanelPanelClosure1x4(configurable)(this)

internal fun Row.serviceRow(configurable: DockerComposeTargetConfigurable) =
  DockerComposeTargetConfigurableCreatePanelPanelClosure1x5(configurable)(this)

internal fun Row.projectNameRow(configurable: DockerComposeTargetConfigurable) =
  DockerComposeTargetConfigurableCreatePanelPanelClosure1x6(configurable)(this)

internal fun Row.environmentVariablesRow(configurable: DockerComposeTargetConfigurable) =
  DockerComposeTargetConfigurableCreatePanelPanelClosure1x7(configurable)(this)

/**
 * Sets up the service combo box: its renderer shows the loading state, and the bound service is selected.
 */
@Suppress("UNCHECKED_CAST")
internal fun serviceComboBoxApply(waitingForServiceNameBinding: KMutableProperty0<Boolean>,
                                  serviceNameProp: KMutableProperty0<String?>): ComboBox<String?>.() -> Unit = {
  DockerComposeTargetConfigurableServiceComboBoxClosure(waitingForServiceNameBinding, serviceNameProp)(this as ComboBox<String>)
}

@Suppress("UNCHECKED_CAST")
internal fun serviceComboBoxGetter(): (ComboBox<String?>) -> String? = {
  DockerComposeTargetConfigurableServiceComboBoxClosure2(it as ComboBox<String>)
}
