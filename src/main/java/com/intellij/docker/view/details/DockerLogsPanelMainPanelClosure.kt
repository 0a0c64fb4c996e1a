/*
 * Panel that sends focus requests to the logs panel's handler component, and otherwise focuses
 * itself.
 */
package com.intellij.docker.view.details

import java.awt.BorderLayout
import javax.swing.JPanel

class DockerLogsPanelMainPanelClosure(private val componentHolder: DockerLogsPanel, layout: BorderLayout?) : JPanel(layout) {
  override fun requestFocus() {
    componentHolder.myHandler?.component?.requestFocus() ?: super.requestFocus()
  }
}
