/*
 * Adds one row holding a rebuild-image button whose label comes from DockerBundle. Clicking it
 * calls restartWizard on the configurable.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.i18n.DockerBundle
import com.intellij.ui.dsl.builder.Panel

internal class DockerTargetConfigurableCreatePanelClosure1x4(private val configurable: DockerTargetConfigurable) : (Panel) -> Unit {
  override fun invoke(rowsRange: Panel) {
    rowsRange.row {
      button(DockerBundle.message("DockerTargetConfigurable.button.rebuild.image")) { configurable.restartWizard() }
    }
  }
}
