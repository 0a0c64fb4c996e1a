/*
 * Adds a 36-column proxy host field to the row, stores it on the form, and checks each edit with
 * validateProxyHost.
 */
package com.intellij.ssh.ui.unified

import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.columns

internal class SshConnectionConfigPatchFormPanelClosure1x3x2x2(private val patchForm: SshConnectionConfigPatchForm): (Row) -> Unit {
  override fun invoke(row: Row) {
    patchForm.proxyHostNameTextField = row.textField().columns(36)
      .validationOnInput { patchForm.validateProxyHost(it) }
      .component
  }
}
