/*
 * Adds two labelled rows whose text follows the auth service's isInitialized flow and the dialog's
 * authState.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ui.dsl.builder.Panel
import kotlinx.coroutines.CoroutineScope

class AIAssistantUIDialogCreateCenterPanelResultClosure1x5(private val scope: CoroutineScope, private val dialog: AIAssistantUIDialog) : (Panel) -> Unit {
    override fun invoke(panel: Panel) {
        panel.apply {
            row("Is initialized:") {
                // Each cell starts empty, and its flow is collected in scope, so updates stop when
                // the scope is cancelled.
                text("").bindText(scope, dialog.authService.isInitialized)
            }
            row("Auth state:") {
                text("").bindText(scope, dialog.authState)
            }
        }
    }
}
