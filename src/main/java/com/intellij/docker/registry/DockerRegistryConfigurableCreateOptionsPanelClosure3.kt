/*
 * Builds the options panel content in order: a row holding the main panel stretched to fill it,
 * then a titled connection-test group whose row shows the live status text.
 */
package com.intellij.docker.registry

import com.intellij.docker.i18n.DockerBundle
import com.intellij.ui.dsl.builder.Panel
import com.intellij.util.ui.components.BorderLayoutPanel

internal class DockerRegistryConfigurableCreateOptionsPanelClosure3(private val mainPanel: BorderLayoutPanel, private val configurable: DockerRegistryConfigurable) : (Panel) -> Unit {
  override fun invoke(panel: Panel) {
    panel.row(null, MainPanelRowBuilder(mainPanel))

    panel.group(DockerBundle.message("DockerRegistryConfigurable.test.connection.text"), false, ConnectionStatusGroupBuilder(configurable))
  }
}
