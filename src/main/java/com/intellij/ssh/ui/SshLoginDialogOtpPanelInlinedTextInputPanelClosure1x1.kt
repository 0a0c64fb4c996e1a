/*
 * Builds the first row of the OTP dialog: who is logging in where, plus a link for managing SSH
 * connections.
 */
package com.intellij.ssh.ui

import com.intellij.ssh.SshBundle
import com.intellij.ui.dsl.builder.Row

/**
 * User@host display row in OTP prompt.
 */
internal class SshLoginDialogOtpPanelInlinedTextInputPanelClosure1x1(private val dialog: SshLoginDialog) : (Row) -> Unit {
    override fun invoke(row: Row) {
        // Host and port are joined into one argument; user "dev", host "build", port 2222 gives
        // "dev" and "build:2222".
        row.label(SshBundle.message(
            "ssh.connection.dialog.label.user.host",
            dialog.userHostPort.user,
            dialog.userHostPort.host + ":" + dialog.userHostPort.port
        ))
        row.link(SshBundle.message("ssh.connection.dialog.link.manage.ssh.connection"), ManageSshConnectionListener)
    }
}
