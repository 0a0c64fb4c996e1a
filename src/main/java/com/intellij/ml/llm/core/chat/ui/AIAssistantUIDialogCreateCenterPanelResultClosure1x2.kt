/*
 * Adds a row with the activation state. The row is plain text holding the flow value read once, so
 * later changes to the flow don't update it.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.core.grazieAPI.GrazieJbaAuthService
import com.intellij.ui.dsl.builder.Row
import kotlinx.coroutines.flow.MutableStateFlow

class AIAssistantUIDialogCreateCenterPanelResultClosure1x2(private val mutableAuthState: MutableStateFlow<GrazieJbaAuthService.AuthState>) : (Row) -> Unit {
    override fun invoke(row: Row) {
        row.text("ActivationState: " + mutableAuthState.value)
    }
}
