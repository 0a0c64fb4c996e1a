/*
 * Adds a static row saying whether the latest AI agreement is accepted, read once at build time.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.core.license.agreement.AiAgreementManager
import com.intellij.ui.dsl.builder.Row

object AIAssistantUIDialogCreateCenterPanelResultClosure1x4 : (Row) -> Unit {
    override fun invoke(row: Row) {
        row.text("Agreement accepted: " + AiAgreementManager.getInstance().isLatestAIAgreementAccepted())
    }
}
