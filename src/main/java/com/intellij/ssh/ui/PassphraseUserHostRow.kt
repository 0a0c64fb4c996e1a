/*
 * Fills a passphrase prompt row with a label naming the dialog's user and host:port, followed by a
 * link that opens SSH configuration management.
 */
package com.intellij.ssh.ui

import com.intellij.ssh.SshBundle
import com.intellij.ui.dsl.builder.Row

/**
 * User@host display row in passphrase prompt.
 */
internal class PassphraseUserHostRow(private val dialog: SshLoginDialog) : (Row) -> Unit {
    override fun invoke(row: Row) {
        // Host and port are joined with a colon before formatting, so host srv with port 22 shows
        // as srv:22.
        row.label(SshBundle.message(
            "ssh.connection.dialog.label.user.host",
            dialog.userHostPort.user,
            dialog.userHostPort.host + ":" + dialog.userHostPort.port
        ))
        row.link(SshBundle.message("ssh.connection.dialog.link.manage.ssh.connection"), ManageSshConnectionListener)
    }
}
