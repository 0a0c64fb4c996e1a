package com.intellij.ssh.ui

import com.intellij.ssh.SshBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import javax.swing.JTextField

/**
 * Input field row for OTP input, with a hint that an empty value skips.
 */
internal class OtpSkipPasswordRow(private val inputField: JTextField) : (Row) -> Unit {
    /**
     * The input field is stretched to the row's full width, and its hint says an empty value skips
     * this step.
     */
    override fun invoke(row: Row) {
        row.cell(inputField)
            .comment(SshBundle.message("ssh.connection.dialog.empty.password.to.skip"))
            .align(AlignX.FILL)
    }
}
