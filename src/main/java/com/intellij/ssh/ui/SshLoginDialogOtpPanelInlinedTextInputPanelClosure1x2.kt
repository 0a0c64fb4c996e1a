/*
 * Shows the server's OTP prompt text through the dialog's read-only, wrapped text area.
 */
package com.intellij.ssh.ui

import com.intellij.ui.dsl.builder.Row

/**
 * The server's OTP prompt, shown read-only.
 */
internal class SshLoginDialogOtpPanelInlinedTextInputPanelClosure1x2(
    private val dialog: SshLoginDialog,
    private val prompt: String,
) : (Row) -> Unit {
    override fun invoke(row: Row) {
        dialog.readOnlyTextArea(row, prompt)
    }
}
