/*
 * Adds a proxy port field limited to integers 0..65535, stores it on the form, and checks each
 * edit with validateProxyPort.
 */
package com.intellij.ssh.ui.unified

import com.intellij.ui.dsl.builder.Row

internal class SshConnectionConfigPatchFormPanelClosure1x3x2x3(private val patchForm: SshConnectionConfigPatchForm): (Row) -> Unit {
  override fun invoke(row: Row) {
    patchForm.proxyPortNameTextField = row.intTextField(0..65535)
      .validationOnInput { patchForm.validateProxyPort(it) }
      .component
  }
}
