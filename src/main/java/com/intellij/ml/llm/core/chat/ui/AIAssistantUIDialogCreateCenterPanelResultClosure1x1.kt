/*
 * Adds a fixed row saying that changing internal authorization state is disabled.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ui.dsl.builder.Row

object AIAssistantUIDialogCreateCenterPanelResultClosure1x1 : (Row) -> Unit {
    override fun invoke(row: Row) {
        row.text("Changing internal authorization state is disabled")
    }
}
