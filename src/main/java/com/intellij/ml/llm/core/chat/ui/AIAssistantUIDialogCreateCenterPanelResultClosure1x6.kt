/*
 * Adds two labelled rows bound to the same licenseState flow. Each row maps every state to one of
 * its ids as text, liteId for the first row and proId for the second.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ui.dsl.builder.Panel
import kotlinx.coroutines.CoroutineScope

class AIAssistantUIDialogCreateCenterPanelResultClosure1x6(private val scope: CoroutineScope, private val dialog: AIAssistantUIDialog) : (Panel) -> Unit {
    override fun invoke(panel: Panel) {
        panel.apply {
               row("AIL:") {
                // The lambda runs on each emitted state, so the text tracks the current liteId.
                text("").bindText(scope, dialog.licenseManager.licenseState, { it.liteId.toString() })
            }
               row("AIP:") {
                   text("").bindText(scope, dialog.licenseManager.licenseState, { it.proId.toString() })
               }
        }
    }
}
