/*
 * Adds the shell executable row: a browse field bound to RsyncService's shellPath property with a
 * hint comment, whose component is published into the shared reference.
 */
package com.intellij.ssh.rsync

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ssh.SshBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText
import java.util.concurrent.atomic.AtomicReference

internal class RsyncConfigurableCreatePanelClosure1x3(private val shellPathTextField: AtomicReference<TextFieldWithBrowseButton?>) : (Row) -> Unit {
  override fun invoke(row: Row) {
    // The test connection button reads this reference, so it must be set before that button is
    // clicked.
    shellPathTextField.set(
      row.textFieldWithBrowseButton(SshBundle.message("rsync.settings.browsing.dialog.title.shell.executable.path"))
        .bindText(RsyncService.getInstance()::shellPath)
        .comment(SshBundle.message("rsync.settings.shell.executable.hint"))
        .align(AlignX.FILL)
        .component
    )
  }
}
