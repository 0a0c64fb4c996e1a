/*
 * Adds a combo box listing every constant of the proxy auth type enum and stores it on the patch
 * form as proxyAuthTypeComboBox.
 */
package com.intellij.ssh.ui.unified

import com.intellij.remote.SshConnectionConfigPatch
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.dsl.builder.Row

internal class SshConnectionConfigPatchFormPanelClosure1x3x2x4(private val patchForm: SshConnectionConfigPatchForm): (Row) -> Unit {
  override fun invoke(row: Row) {
    patchForm.proxyAuthTypeComboBox = row.comboBox(EnumComboBoxModel(SshConnectionConfigPatch.ProxyParams.ProxyAuthData.ProxyAuthType::class.java)).component
  }
}
