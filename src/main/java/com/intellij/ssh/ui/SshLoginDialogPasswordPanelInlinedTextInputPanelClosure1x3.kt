package com.intellij.ssh.ui

import com.intellij.ssh.SshBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import javax.swing.JTextField

/**
 * Input field row for password input, with a hint that an empty value skips.
 */
internal class SshLoginDialogPasswordPanelInlinedTextInputPanelClosure1x3(private val inputField: JTextField) : (Row) -> Unit {
    /**
     * The password field is stretched to full width, and its hint says that leaving it empty skips
     * this prompt.
     */
    override fun invoke(row: Row) {
        row.cell(inputField)
            .comment(SshBundle.message("ssh.connection.dialog.empty.password.to.skip"))
            .align(AlignX.FILL)
    }
}
