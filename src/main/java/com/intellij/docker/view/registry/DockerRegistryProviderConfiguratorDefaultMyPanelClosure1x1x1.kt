/*
 * Adds the address row to the default configurator's options panel: a full-width labeled text
 * field whose text is bound to the configurator's address property.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.intellij.docker.view.registry

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.bindText
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Row

internal class DockerRegistryProviderConfiguratorDefaultMyPanelClosure1x1x1(
  private val configurator: DockerRegistryProvider.Configurator.Default,
) : (Row) -> Unit {
  override fun invoke(row: Row) {
    with(row) {
      // When isAddressEditable is false the field is shown but disabled, so the address filled in
      // by applyRegistryToData cannot be changed here.
      textField()
        .label(DockerBundle.message("DockerRegistryConfigurable.address.text"))
        .enabled(configurator.isAddressEditable)
        .align(Align.FILL)
        .component
        .bindText(configurator::address, configurator)
    }
  }
}
