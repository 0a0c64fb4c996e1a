package com.intellij.swagger.core.settings.ui

import com.intellij.ui.dsl.builder.Panel
import javax.swing.JPanel

/**
 * The remote specifications group: one row holding the url table, which takes the height left.
 */
internal class SwaggerConfigurableCreateComponentClosure1x3(private val remoteSpecificationUrlsPanel: JPanel) : (Panel) -> Unit {
  override fun invoke(panel: Panel) {
    panel.row(init = SwaggerConfigurableCreateComponentClosure1x3x1(remoteSpecificationUrlsPanel)).resizableRow()
  }
}
