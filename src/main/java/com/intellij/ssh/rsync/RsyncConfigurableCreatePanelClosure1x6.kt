/*
 * Hides the connection test status label whenever the observed document's text changes, so an
 * earlier result is not left showing.
 */
package com.intellij.ssh.rsync

import com.intellij.ui.DocumentAdapter
import javax.swing.event.DocumentEvent

class RsyncConfigurableCreatePanelClosure1x6 internal constructor(private val configurable: RsyncConfigurable) : DocumentAdapter() {
  override fun textChanged(e: DocumentEvent) {
    configurable.testConnectionJBLabel.isVisible = false
  }

}
