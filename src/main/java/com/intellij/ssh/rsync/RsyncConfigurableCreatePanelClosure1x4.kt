/*
 * Adds the test connection button. A click reads the rsync path, shell path and options from the
 * live components, not from saved settings, and passes them to testConnection.
 */
package com.intellij.ssh.rsync

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ssh.SshBundle
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicReference

internal class RsyncConfigurableCreatePanelClosure1x4(private val configurable: RsyncConfigurable,
                                                      private val rsyncPathTextField: AtomicReference<TextFieldWithBrowseButton?>,
                                                      private val shellPathTextField: AtomicReference<TextFieldWithBrowseButton?>) : (Row) -> Unit {
  override fun invoke(row: Row) {
    row.button(SshBundle.message("rsync.test.connection")) {
        // The row closures that create the fields fill both references. If either is still null,
        // the click fails with UninitializedPropertyAccessException.
        val rsyncPath = rsyncPathTextField.get()
                        ?: throw UninitializedPropertyAccessException("lateinit property rsyncPathTextField has not been initialized")
        val rsyncPathText = rsyncPath.text
        val shellPath = shellPathTextField.get()
                        ?: throw UninitializedPropertyAccessException("lateinit property shellPathTextField has not been initialized")
        // Spaces become commas to match the stored option format, but this text is not trimmed
        // first.
        configurable.testConnection(rsyncPathText, shellPath.text, configurable.optionsTextField.text.replace(' ', ','))
      }
  }

}
