/*
 * Fills a password prompt row with a label naming the dialog's user and host:port, plus a link
 * that opens SSH configuration management.
 */
package com.intellij.ssh.ui

import com.intellij.ssh.SshBundle
import com.intellij.ui.dsl.builder.Row

/**
 * User@host display row in password prompt.
 */
internal class SshLoginDialogPasswordPanelInlinedTextInputPanelClosure1x1(private val dialog: SshLoginDialog) : (Row) -> Unit {
    override fun invoke(row: Row) {
        // Host and port are joined with a colon, so host srv with port 22 gives srv:22.
        row.label(SshBundle.message(
            "ssh.connection.dialog.label.user.host",
            dialog.userHostPort.user,
            dialog.userHostPort.host + ":" + dialog.userHostPort.port
        ))
        row.link(SshBundle.message("ssh.connection.dialog.link.manage.ssh.connection"), ManageSshConnectionListener)
    }
}
