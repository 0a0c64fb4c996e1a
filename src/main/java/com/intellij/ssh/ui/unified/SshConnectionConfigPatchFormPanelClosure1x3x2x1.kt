/*
 * Creates the proxy type combo box on the given row and stores it on the patch form.
 */
package com.intellij.ssh.ui.unified

import com.intellij.remote.SshConnectionConfigPatch
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.dsl.builder.Row

internal class SshConnectionConfigPatchFormPanelClosure1x3x2x1(private val patchForm: SshConnectionConfigPatchForm): (Row) -> Unit {
  override fun invoke(row: Row) {
    // The choices are fixed to these three types in this order, so no other type can be picked in
    // this combo box.
    val proxyTypeComboBoxItems = listOf(
      SshConnectionConfigPatch.ProxyParams.Type.NO_PROXY,
      SshConnectionConfigPatch.ProxyParams.Type.HTTP,
      SshConnectionConfigPatch.ProxyParams.Type.SOCKS,
    )
    patchForm.proxyTypeComboBox = row.comboBox(CollectionComboBoxModel(proxyTypeComboBoxItems)).component
  }
}
