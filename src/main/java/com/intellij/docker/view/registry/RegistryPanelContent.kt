/*
 * Builds the registry settings form inside a UI DSL panel. It adds an address row, an optional
 * username row and a password row, each bound to the configurator's properties. Being a (Panel) ->
 * Unit, it can be passed wherever a panel-building lambda is expected.
 */
package com.intellij.docker.view.registry

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.bindText
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RowLayout

internal class RegistryPanelContent(private val configurator: DockerRegistryProvider.Configurator.Default) : (Panel) -> Unit {
  override fun invoke(panel: Panel) {
    // Every row uses the parent grid, so labels and fields line up in the same columns across
    // rows.
    panel
      .row(init = addressRow(configurator))
      .layout(RowLayout.PARENT_GRID)
    // A configurator built with isUsernameVisible = false, as in the Space provider, gets no
    // username row.
    if (configurator.isUsernameVisible) {
      panel
        .row {
          textField()
            .label(DockerBundle.message("DockerRegistryConfigurable.username.text"))
            .align(Align.FILL)
            .component
            .bindText(configurator::username, configurator)
        }.layout(RowLayout.PARENT_GRID)
    }
    panel
      .row {
        // The label text comes from the configurator, so its wording can differ between
        // configurators.
        passwordField()
          .label(configurator.passwordLabel)
          .align(Align.FILL)
          .component
          .bindText(configurator::password, configurator)
      }.layout(RowLayout.PARENT_GRID)
  }
}
