package com.intellij.ssh.ui

import com.intellij.ui.dsl.builder.Row

/**
 * Prompt row in text input dialog.
 */
internal class SshLoginDialogTextInputPanelClosure1x2(private val promptBuilder: Row.() -> Unit) : (Row) -> Unit {
    /**
     * The row content comes entirely from the caller-supplied builder, which runs with this row as
     * its receiver.
     */
    override fun invoke(row: Row) {
        row.promptBuilder()
    }
}
