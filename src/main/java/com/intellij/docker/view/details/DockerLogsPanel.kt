/*
 * Swaps the main panel's content to the component of each newly set logging handler and keeps that
 * handler in myHandler.
 */
package com.intellij.docker.view.details

import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerBase
import java.awt.BorderLayout
import javax.swing.JPanel

/**
 * Shows the component of the logging handler attached last.
 */
class DockerLogsPanel {
  internal var myHandler: LoggingHandlerBase? = null

  val mainPanel: JPanel = DockerLogsPanelMainPanelClosure(this, BorderLayout())

  fun setLoggingHandler(handler: LoggingHandlerBase) {
    myHandler = handler
    // Removing first leaves only the new component; revalidate and repaint then make the swap
    // visible.
    mainPanel.removeAll()
    mainPanel.add(handler.component, BorderLayout.CENTER)
    mainPanel.revalidate()
    mainPanel.repaint()
  }
}
