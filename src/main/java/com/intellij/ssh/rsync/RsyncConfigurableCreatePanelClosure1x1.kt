/*
 * Adds the rsync executable row: a browse field bound to RsyncService's rsyncPath property, whose
 * component is stored in the shared reference for the test button to read.
 */
package com.intellij.ssh.rsync

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ssh.SshBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText
import java.util.concurrent.atomic.AtomicReference

internal class RsyncConfigurableCreatePanelClosure1x1(private val rsyncPathTextField: AtomicReference<TextFieldWithBrowseButton?>) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // The reference is filled only when this row is built; before that it holds null.
    rsyncPathTextField.set(
      row.textFieldWithBrowseButton(SshBundle.message("rsync.settings.browsing.dialog.title.rsync.executable.path"))
        .bindText(RsyncService.getInstance()::rsyncPath)
        .align(AlignX.FILL)
        .component
    )
  }

}
