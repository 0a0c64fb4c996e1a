/*
 * Row callback that passes the row to the form extension so the extension can add its own extra
 * controls to it.
 */
package com.intellij.ssh.ui.unified

import com.intellij.ssh.ui.SshConnectionConfigFormExtension
import com.intellij.ui.dsl.builder.Row

internal class SshConnectionConfigPatchFormPanelClosure1x1(private val extension: SshConnectionConfigFormExtension): (Row) -> Unit {
  override fun invoke(row: Row) {
    extension.generateAdditionalItems(row)
  }
}
