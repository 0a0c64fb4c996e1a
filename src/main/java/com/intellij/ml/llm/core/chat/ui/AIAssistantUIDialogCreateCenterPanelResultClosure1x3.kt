/*
 * Adds a static row saying whether a trial is available, checked once when the row is built.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.core.license.AILicenseManager
import com.intellij.ui.dsl.builder.Row

object AIAssistantUIDialogCreateCenterPanelResultClosure1x3 : (Row) -> Unit {
    override fun invoke(row: Row) {
        row.text("Trial available: " + AILicenseManager.isTrialAvailable())
    }
}
