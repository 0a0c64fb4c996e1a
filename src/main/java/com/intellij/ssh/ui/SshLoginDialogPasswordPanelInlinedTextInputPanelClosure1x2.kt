/*
 * Fills one row of the password prompt with a single localized password label.
 */
package com.intellij.ssh.ui

import com.intellij.ssh.SshBundle
import com.intellij.ui.dsl.builder.Row

/**
 * Password label row.
 */
internal class SshLoginDialogPasswordPanelInlinedTextInputPanelClosure1x2 : (Row) -> Unit {
    override fun invoke(passwordRow: Row) {
        passwordRow.label(SshBundle.message("ssh.connection.dialog.login.password"))
    }
}
