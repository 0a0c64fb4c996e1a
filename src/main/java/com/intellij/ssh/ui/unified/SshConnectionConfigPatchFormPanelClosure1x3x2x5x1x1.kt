/*
 * Adds a 16-column proxy auth user name field with no input validation and stores it on the patch
 * form.
 */
package com.intellij.ssh.ui.unified

import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.columns

internal class SshConnectionConfigPatchFormPanelClosure1x3x2x5x1x1(private val patchForm: SshConnectionConfigPatchForm): (Row) -> Unit {
  override fun invoke(row: Row) {
    patchForm.proxyAuthUserNameTextField = row.textField().columns(16).component
  }
}
