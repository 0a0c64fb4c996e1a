/*
 * Fills a text input dialog row with a label naming the dialog's user and host:port and a link to
 * SSH configuration management, matching the password and passphrase rows.
 */
package com.intellij.ssh.ui

import com.intellij.ssh.SshBundle
import com.intellij.ui.dsl.builder.Row

/**
 * User@host display row in text input dialog.
 */
internal class SshLoginDialogTextInputPanelClosure1x1(private val dialog: SshLoginDialog) : (Row) -> Unit {
    override fun invoke(row: Row) {
        // Inside apply, label and link are added to the same row in sequence, so the link follows
        // the label.
        row.apply {
            label(SshBundle.message(
                "ssh.connection.dialog.label.user.host",
                dialog.userHostPort.user,
                dialog.userHostPort.host + ":" + dialog.userHostPort.port
            ))
            link(SshBundle.message("ssh.connection.dialog.link.manage.ssh.connection"), ManageSshConnectionListener)
        }
    }
}
