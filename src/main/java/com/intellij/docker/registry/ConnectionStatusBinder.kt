package com.intellij.docker.registry

import javax.swing.JEditorPane

/**
 * Binds the status pane so it mirrors every later change to myConnectionStatusText.
 */
internal class ConnectionStatusBinder(private val configurable: DockerRegistryConfigurable) : (JEditorPane) -> Unit {
  override fun invoke(editorPane: JEditorPane) {
    // The listener lives as long as the configurable itself
    configurable.myConnectionStatusText.afterChange(configurable, SetTextOnChange(editorPane))
  }
}
