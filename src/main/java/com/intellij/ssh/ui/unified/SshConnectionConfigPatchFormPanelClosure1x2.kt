/*
 * Fills a collapsible panel with three rows of SSH connection options and stores each created
 * component on the shared patch form, so the form can later read and set their values. The
 * keep-alive row and the strict-host-key row use the parent grid layout so that their cells line
 * up with each other.
 */
package com.intellij.ssh.ui.unified

import com.intellij.remote.StrictHostKeyChecking
import com.intellij.ssh.SshBundle
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.layout.selected

internal class SshConnectionConfigPatchFormPanelClosure1x2(private val patchForm: SshConnectionConfigPatchForm) : (Panel) -> Unit {
  override fun invoke(collapsible: Panel) {
    collapsible.row {
      patchForm.keepAliveCheckbox = checkBox(SshBundle.message("ssh.editor.connection.parameters.keep.alive.before.input"))
        .gap(RightGap.SMALL)
        .component
      // This field must be created after the checkbox because enabledIf binds to
      // keepAliveCheckbox, which has to be assigned first; the field stays disabled while the box
      // is unchecked.
      patchForm.keepAliveIntervalTextField = textField()
        .validationOnInput { patchForm.validateKeepAliveInterval(it) }
        .gap(RightGap.SMALL)
        .enabledIf(patchForm.keepAliveCheckbox.selected)
        .columns(4)
        .component
      label(SshBundle.message("ssh.editor.connection.parameters.keep.alive.after.input"))
    }.layout(RowLayout.PARENT_GRID)
    collapsible.row {
      patchForm.strictHostKeyCheckingCheckbox = checkBox(
        SshBundle.message("ssh.editor.connection.parameters.customize.strict.host.key.checking"))
        .gap(RightGap.SMALL)
        .component
      patchForm.strictHostKeyCheckingComboBox = comboBox(EnumComboBoxModel(StrictHostKeyChecking::class.java)).component
    }.layout(RowLayout.PARENT_GRID)
    collapsible.row {
      patchForm.hashKnownHostsCheckbox = checkBox(SshBundle.message("ssh.editor.connection.parameters.hash.known.hosts"))
        .component
    }
  }
}
