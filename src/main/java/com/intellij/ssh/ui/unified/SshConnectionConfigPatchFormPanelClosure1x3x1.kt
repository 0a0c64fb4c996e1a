/*
 * Builds one row with the IDE-wide proxy checkbox, which is stored on the patch form, and a link.
 */
package com.intellij.ssh.ui.unified

import com.intellij.ssh.SshBundle
import com.intellij.ui.dsl.builder.Row

internal class SshConnectionConfigPatchFormPanelClosure1x3x1(private val patchForm: SshConnectionConfigPatchForm): (Row) -> Unit {
  override fun invoke(row: Row) {
    patchForm.useIDEWideProxySettingsCheckbox = row.checkBox(
      SshBundle.message("ssh.editor.connection.parameters.proxy.use.ide.global.proxy"))
      .component
    // Clicking the link only runs the form's global proxy hint listener.
    row.link(SshBundle.message("ssh.editor.connection.parameters.proxy.use.ide.global.proxy.comment.hyperlink.text")) {
      patchForm.globalProxyHintListener()
    }
  }
}
