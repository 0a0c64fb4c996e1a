/*
 * Builds the OTP input panel by adding three rows top to bottom, ending with the input field and
 * its empty-to-skip hint. The receiver dialog's horizontalStrictSpace is then applied to the same
 * panel.
 */
package com.intellij.ssh.ui

import com.intellij.ui.dsl.builder.Panel
import javax.swing.JTextField

/**
 * Panel for OTP text input.
 */
internal class SshLoginDialogOtpPanelInlinedTextInputPanelClosure(
    private val receiver: SshLoginDialog,
    private val inputField: JTextField,
    private val dialog: SshLoginDialog,
    private val prompt: String,
) : (Panel) -> Unit {
    override fun invoke(panel: Panel) {
        panel.apply {
            // Rows appear on screen in the order they are added here.
            row(SshLoginDialogOtpPanelInlinedTextInputPanelClosure1x1(receiver))
            row(SshLoginDialogOtpPanelInlinedTextInputPanelClosure1x2(dialog, prompt))
            row(OtpSkipPasswordRow(inputField))
            // Called only after all three rows are in the panel.
            receiver.horizontalStrictSpace(panel)
        }
    }
}
