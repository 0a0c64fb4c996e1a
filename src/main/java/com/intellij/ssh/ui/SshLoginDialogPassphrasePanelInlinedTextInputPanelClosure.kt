/*
 * Builds the passphrase input panel from three rows added top to bottom: user@host with the manage
 * link, the key file message, and the input field with its skip hint. The receiver's
 * horizontalStrictSpace is applied last.
 */
package com.intellij.ssh.ui

import com.intellij.ui.dsl.builder.Panel
import java.nio.file.Path
import javax.swing.JTextField

/**
 * Panel for SSH passphrase entry with key file path.
 */
internal class SshLoginDialogPassphrasePanelInlinedTextInputPanelClosure(
    private val receiver: SshLoginDialog,
    private val inputField: JTextField,
    private val keyFilePath: Path,
    private val dialog: SshLoginDialog,
) : (Panel) -> Unit {
    override fun invoke(panel: Panel) {
        panel.apply {
            row(PassphraseUserHostRow(receiver))
            // The key file path comes from this closure's own field rather than from the dialog.
            row(PassphraseFileMessageRow(keyFilePath, dialog))
            row(PassphraseSkipPasswordRow(inputField))
            receiver.horizontalStrictSpace(panel)
        }
    }
}
