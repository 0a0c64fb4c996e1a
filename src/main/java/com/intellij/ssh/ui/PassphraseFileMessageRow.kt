/*
 * Fills a passphrase prompt row with a read-only text area built by the dialog, whose message
 * includes the key file path in absolute form.
 */
package com.intellij.ssh.ui

import com.intellij.ssh.SshBundle
import com.intellij.ui.dsl.builder.Row
import java.nio.file.Path

/**
 * Key file path display message row in passphrase prompt.
 */
internal class PassphraseFileMessageRow(
    private val keyFilePath: Path,
    private val dialog: SshLoginDialog,
) : (Row) -> Unit {
    override fun invoke(passphraseRow: Row) {
        // A relative path is resolved against the working directory first, so the message always
        // shows a full path.
        dialog.readOnlyTextArea(
            passphraseRow,
            SshBundle.message("ssh.connection.dialog.passphrase.file.message", keyFilePath.toAbsolutePath().toString())
        )
    }
}
